package ad.engine;

public final class ServerConfig {
    /**
     * Every RestClient2 takes this as its default environment.
     */
    public static final Environment2 environment = Environment2.PROD;
}
