package renvolia.mobile.app;

/** Steps and reads shared by the lead capture tests (J14-J19). */
class LeadsScreen {
    /** From home: opens My leads and captures the lead with the given registration id. */
    static void addLead(AppHarness h, String regId) {
        h.tap("My leads");
        h.waitForText("Add lead");
        h.type("Registration ID or booth:", regId);
        h.tapButton("Add lead");
        h.waitFor(() -> DeviceDb.value("SELECT cIdLocal FROM lead WHERE cRegistrationId = TRIM(?)", regId) != null, 10000);
    }

    static void waitForToast(AppHarness h, String text) {
        h.waitFor(() -> text.equals(AppHarness.toast()), 10000);
    }
}
