package ad.engine;

public final class ServerConfig {
    /**
     * Every ApiClient takes this as its default environment.
     */
    public static final ServerEnvironment environment = ServerEnvironment.PROD;
}
