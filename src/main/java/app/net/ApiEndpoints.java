/*
 * Holds the backend's endpoint addresses as one static array of 47 strings with no names attached,
 * so code reaches an entry only by its position. Unauthenticated account calls come first, then
 * items and search pairs for each game, then the paths under the secure segment, and last the
 * groups for further games and shops placed after that block. Inserting, removing or reordering an
 * entry shifts the index of every entry after it.
 */
package app.net;

/**
 * All addresses share one host and the same base path up to the v2 segment, and differ only in the
 * path that follows it.
 */
public class ApiEndpoints {
       /**
        * Positions: 0 to 4 are login, register, resetpassword, activity and giftcards. 5 to 14 are
        * items and search pairs for dota2, csgo, tf2, cheap and tradingcard. 15 to 36 are the
        * secure paths, ending with profile at 35 and update_trade_url at 36. From 37 each group
        * runs items, search, order, for example pubg at 37, 38 and 39. Items and search entries
        * end in a slash, so a following segment joins without another separator. The final
        * modifier fixes only the array reference, and any code can still overwrite an element.
        */
       public static final String[] urls = {
            "https://backend.example/app/RestService/SourceFiles/v2/login",
            "https://backend.example/app/RestService/SourceFiles/v2/register",
            "https://backend.example/app/RestService/SourceFiles/v2/resetpassword",
            "https://backend.example/app/RestService/SourceFiles/v2/activity",
            "https://backend.example/app/RestService/SourceFiles/v2/giftcards",

            "https://backend.example/app/RestService/SourceFiles/v2/dota2/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/dota2/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/csgo/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/csgo/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/tf2/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/tf2/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/cheap/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/cheap/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/tradingcard/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/tradingcard/search/",

            "https://backend.example/app/RestService/SourceFiles/v2/secure/resendverificationemail",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/ping",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/dailyreward/status",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/dailyreward/collect",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/invite/info",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/invite/enter",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/point",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/changepassword",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/history/points",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/history/orders",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/history/keys",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/steamid/status",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/user/steamid/disconnect",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/dota2",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/csgo",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/tf2",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/tradingcard",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/cheap",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/giftcard",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/cancel",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/profile",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/update_trade_url",
            "https://backend.example/app/RestService/SourceFiles/v2/pubg/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/pubg/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/pubg",
            "https://backend.example/app/RestService/SourceFiles/v2/unturned/items/",
            "https://backend.example/app/RestService/SourceFiles/v2/unturned/search/",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/unturned",
            "https://backend.example/app/RestService/SourceFiles/v2/opskins",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/opskins",
            "https://backend.example/app/RestService/SourceFiles/v2/csgoshop",
            "https://backend.example/app/RestService/SourceFiles/v2/secure/order/csgoshop"};
}
