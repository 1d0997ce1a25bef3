package renvolia.mobile.framework;

/**
 * Object types to drop from the cache before init resumes (VersionMgr.removeObjectsAndResumeInit).
 */
public class ObjectTypes {
}
