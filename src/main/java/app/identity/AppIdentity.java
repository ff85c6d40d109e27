/*
 * Holds an app id, a user id and an optional security token, built either directly or through a
 * builder that normalizes the app id and token with StringUtils. toString prints all three on
 * separate lines and shows N/A for an empty user id or token. isValidToken accepts only tokens
 * that are not empty and are longer than 16 characters, so a 16-character token fails.
 */
package app.identity;

import common.util.StringUtils;

public final class AppIdentity {

    public static AppIdentity EMPTY = new AppIdentity("", "");

    public final String appId;
    public String userId;
    public final String securityToken;

    public AppIdentity(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
        // The direct constructor never sets a token.
        this.securityToken = null;
    }

    /**
     * The byte parameter only tells this signature apart from the two-string constructor; its
     * value is not read.
     */
    public AppIdentity(AppIdentityBuilder builder, byte ignored){
        appId = builder.appId;
        userId = builder.userId;
        securityToken = builder.securityToken;
    }

    public static boolean isValidToken(String token) {
        return StringUtils.isNotEmpty(token) && token.length() > 16;
    }

    @Override
    public final String toString() {
        return String.format("AppId - %s\nUserId - %s\nSecurityToken - %s",
                this.appId,
                (StringUtils.isNotEmpty(this.userId) ? this.userId : "N/A"),
                (StringUtils.isNotEmpty(this.securityToken) ? this.securityToken : "N/A")
        );
    }

    public final static class AppIdentityBuilder {

        public String appId;
        public String userId;
        public String securityToken;

        /**
         * The builder has no user id setter, so a built identity keeps a null user id unless the
         * field is assigned directly.
         */
        public AppIdentityBuilder(String appId) {
            this.appId = StringUtils.normalize(appId);
        }

        public final AppIdentityBuilder setAppId(String appId) {
            this.appId = StringUtils.normalize(appId);
            return this;
        }

        public final AppIdentityBuilder setSecurityToken(String token) {
            this.securityToken = StringUtils.normalize(token);
            return this;
        }
        public final AppIdentity build(){
            return new AppIdentity(this, (byte) 0);
        }
    }
}
