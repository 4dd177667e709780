package jp.selmelor.library.shared;

/**
 * Holds one resource that the service releases when it ends.
 */
public final class ResourceHolder {

    public interface Resource {
        void release();
    }

    private static final ResourceHolder instance = new ResourceHolder();

    public Resource resource;

    public static ResourceHolder getInstance() {
        return instance;
    }

}
