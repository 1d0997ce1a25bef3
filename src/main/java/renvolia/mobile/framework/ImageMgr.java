package renvolia.mobile.framework;

/**
 * Fetches images off the UI thread, from StoreMgr.ImageStore or else from the URL (then cached).
 * The INotify gets a Response whose getRetObject() is the image's byte[].
 */
public class ImageMgr {
    public static void getImage(Cookie cookie, final String url, INotify notify) {
        ThreadMgr.Execute(false, cookie, notify, new IRunnable() {
            public Response Run() {
                byte[] img = StoreMgr.ImageStore.GetImage(url);
                if (img != null)
                    return new Response(new ErrorObject(0, ""), img);
                IDevUtil.CommResponse cr = Application.getTheApp().GetDeviceFactory().GetUtil().getImageStream(url);
                if (cr.errorCode == 0)
                    StoreMgr.ImageStore.Persist(url, cr.byteContent);
                return new Response(new ErrorObject(cr.errorCode, cr.errorMessage), cr.byteContent);
            }
        });
    }
}
