-- Schema of the bundled store RenvoliaStore.sqlite (built into assets/RenvoliaStore.jet by make-asset.sh).
-- Columns with INTEGER affinity let bound string values compare as numbers. cDirty = 1 marks rows made
-- on the device that forward sync still has to send.

-- key/value stores of ADDStore.ADDInnerStore
CREATE TABLE layoutstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE imagestore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE credentialstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE advtstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE versionstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);
CREATE TABLE filterresstore (autoid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE, data TEXT, access INTEGER);

CREATE TABLE Config (Id INTEGER PRIMARY KEY, Value TEXT);
CREATE TABLE GlobalConfig (cGlobalConfigId INTEGER PRIMARY KEY, cName TEXT, cValue TEXT);

-- sync metadata (rows generated from sync-objects.tsv)
CREATE TABLE MCSyncObject (cObjectType INTEGER PRIMARY KEY, cClientDB INTEGER NOT NULL DEFAULT 1, cTableName TEXT,
    cSchemaSQL TEXT, cExistenceSQL TEXT, cInsertSQL TEXT, cUpdateSQL TEXT, cDeleteSQL TEXT,
    cForwardSyncSQL TEXT NOT NULL DEFAULT '', cForwardSyncUpdateFilter INTEGER NOT NULL DEFAULT 0,
    cRunSchema INTEGER NOT NULL DEFAULT 0, cNeedsLogin INTEGER NOT NULL DEFAULT 1);
CREATE TABLE MCSyncObjectExt (cObjectType INTEGER PRIMARY KEY, cSyncInterval INTEGER NOT NULL);

-- filters that run on the device (OfflineHelper); cGroup is the DAOADTGroup JSON of the result columns
CREATE TABLE MCOfflineFilter (cFilterId INTEGER PRIMARY KEY, cName TEXT, cObjectType INTEGER NOT NULL DEFAULT 0,
    cLocalSQL TEXT NOT NULL, cAttachSQL TEXT, cGroup TEXT);

-- device tables
CREATE TABLE IDFACTORY (cid INTEGER PRIMARY KEY AUTOINCREMENT, cDummy TEXT);
CREATE TABLE Download (cUri TEXT PRIMARY KEY, cLocalPath TEXT, cStatus INTEGER);
CREATE TABLE ItemCounter (Counter TEXT COLLATE NOCASE, Count INTEGER, AttendeeId INTEGER, PRIMARY KEY (Counter, AttendeeId));

-- synced data tables
CREATE TABLE Advertisement (cId INTEGER PRIMARY KEY, cClass INTEGER, cName TEXT, cLinkURL TEXT, cAltText TEXT,
    cImageURL TEXT, cImageURL2 TEXT, cImageURL3 TEXT, cImageURL4 TEXT);
CREATE TABLE Poll (Id INTEGER PRIMARY KEY, Type INTEGER, Json TEXT);
CREATE TABLE Attendee (cId INTEGER PRIMARY KEY, cRegistrationId TEXT COLLATE NOCASE, cName TEXT, cCompany TEXT,
    cTitle TEXT, cEmail TEXT, cPhone TEXT);
CREATE TABLE Vendor (cId INTEGER PRIMARY KEY, cName TEXT, cBooth TEXT COLLATE NOCASE, cExtId TEXT, cDescription TEXT);
CREATE TABLE ConferenceEvent (cId INTEGER PRIMARY KEY, cName TEXT, cStartTime TEXT, cEndTime TEXT, cLocation TEXT,
    cDescription TEXT);
CREATE TABLE CalendarEvent (cId INTEGER PRIMARY KEY, cIdLocal TEXT, cAttendeeId INTEGER, cEventId INTEGER, cTitle TEXT,
    cDescription TEXT, cStartTime TEXT, cEndTime TEXT, cDeleted INTEGER NOT NULL DEFAULT 0, cDirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE AttendeeToDo (cId INTEGER PRIMARY KEY, cAttendeeId INTEGER, cVendorId INTEGER,
    cDeleted INTEGER NOT NULL DEFAULT 0, cDirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE lead (cId INTEGER PRIMARY KEY, cIdLocal TEXT UNIQUE, cQuestionnaireResponse INTEGER, cAttendeeId INTEGER,
    cRegistrationId TEXT COLLATE NOCASE, cOwnerId INTEGER, cName TEXT, cCompany TEXT, cTitle TEXT, cEmail TEXT, cPhone TEXT,
    cNotes TEXT, cCreatedAt TEXT, cDirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE VirtualLead (cId INTEGER PRIMARY KEY, cOwnerId INTEGER, cRelId TEXT, cType INTEGER, cCreatedAt TEXT,
    cDirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE QnResult (cId INTEGER PRIMARY KEY, cIdLocal TEXT UNIQUE, cQuestionnaire INTEGER, cQuestion INTEGER,
    cOption INTEGER, cOptionData TEXT, cRelID TEXT, cDirty INTEGER NOT NULL DEFAULT 0);
CREATE TABLE ConfMessage (cId INTEGER PRIMARY KEY, cFromId INTEGER, cFromName TEXT, cSubject TEXT, cBody TEXT, cSentAt TEXT);
CREATE TABLE AttendeeMsg (cId INTEGER PRIMARY KEY, cMessageId INTEGER, cAttendeeId INTEGER, cRead INTEGER);
CREATE TABLE Appointment (cId INTEGER PRIMARY KEY, cSubject TEXT, cLocation TEXT, cStartTime TEXT, cEndTime TEXT,
    cComments TEXT, cStatus INTEGER, cRequestorId INTEGER, cAttendeeId INTEGER);
CREATE TABLE Subscriber (cId INTEGER PRIMARY KEY, cDeviceId TEXT, cProviderId INTEGER, cStatus INTEGER,
    cCheckInterval INTEGER, cExpiresAt TEXT);
CREATE TABLE Abstract (cId INTEGER PRIMARY KEY, cTitle TEXT, cAuthors TEXT, cAbstract TEXT, cEventId INTEGER);
CREATE TABLE ConfexAbstract (cId INTEGER PRIMARY KEY, cTitle TEXT, cAuthors TEXT, cAbstract TEXT);
CREATE TABLE AgroAbstract (cId INTEGER PRIMARY KEY, cTitle TEXT, cAuthors TEXT, cAbstract TEXT, cStatus TEXT);
CREATE TABLE InsightProvider (cId INTEGER PRIMARY KEY, cName TEXT, cCity TEXT, cPhone TEXT, cEmail TEXT);
CREATE TABLE Camera (cId INTEGER PRIMARY KEY, cProviderId INTEGER, cName TEXT, cImageURL TEXT);
CREATE TABLE WebcamServer (cId INTEGER PRIMARY KEY, cProviderId INTEGER, cURL TEXT);
CREATE TABLE ProviderRate (cId INTEGER PRIMARY KEY, cProviderId INTEGER, cProductId TEXT, cName TEXT, cPrice TEXT,
    cDurationDays INTEGER);
