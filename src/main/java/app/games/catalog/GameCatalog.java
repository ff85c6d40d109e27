package app.games.catalog;

import app.net.ApiEndpoints;

import net.jalvitro.steampowers.R;

/**
 * Maps a store number to its order, item-list and search URLs from ApiEndpoints.urls, its title
 * and the response key of its item list.
 */
public class GameCatalog {

    public class GameInfo {
        public final String orderUrl;
        public final String itemsUrl;
        public final String searchUrl;
        public final int titleRes;
        public final String listType;

        public GameInfo(String orderUrl, String itemsUrl, String searchUrl, int titleRes, String listType) {
            this.orderUrl = orderUrl;
            this.itemsUrl = itemsUrl;
            this.searchUrl = searchUrl;
            this.titleRes = titleRes;
            this.listType = listType;
        }
    }

    public static final GameCatalog instance = null;

    /**
     * Only 0, 1, 2, 3, 4 and 6 are mapped; 5 and any other value return null, so callers must
     * check. Case 4 has no search URL. Cases 1 and 4 use their own list types; the rest use
     * "gameList". Each call builds a new instance.
     */
    public GameInfo getGameInfo(int game) {
        switch ( game ) {
            case 0:
                return new GameInfo(ApiEndpoints.urls[28], ApiEndpoints.urls[5], ApiEndpoints.urls[6], R.string.title_activity_dota2, "gameList");
            case 2:
                return new GameInfo(ApiEndpoints.urls[30], ApiEndpoints.urls[9], ApiEndpoints.urls[10], R.string.title_activity_tf2, "gameList");
            case 3:
                return new GameInfo(ApiEndpoints.urls[31], ApiEndpoints.urls[13], ApiEndpoints.urls[14], R.string.title_activity_tcard_games, "gameList");
            case 6:
                return new GameInfo(ApiEndpoints.urls[32], ApiEndpoints.urls[11], ApiEndpoints.urls[12], R.string.title_activity_cheap, "gameList");
            case 1:
                return new GameInfo(ApiEndpoints.urls[46], ApiEndpoints.urls[45], ApiEndpoints.urls[8], R.string.title_activity_csgoshop, "csgoshopitemslist");
            case 4:
                return new GameInfo(ApiEndpoints.urls[33], ApiEndpoints.urls[4], null, R.string.title_activity_gsgift_card, "giftitemslist");
            default:
                return null;
        }
    }
}
