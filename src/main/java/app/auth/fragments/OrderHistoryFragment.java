/*
 * Shows the user's order history in a grid, loaded by a POST request, and listens on a shared
 * socket for live notices. onResume registers the socket listeners, connects and calls loadOrders.
 * onPause and onDestroy disconnect, drop the listeners and cancel requests tagged with TAG.
 * loadOrders parses the response into TradeItem objects in the orders list, which OrderAdapter
 * binds row by row. Colors and messages read in onCreate are kept in static fields so the static
 * adapter can reach them, so onCreate must run before any row is bound.
 */
package app.auth.fragments;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import app.util.AppUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.account.models.TradeItem;
import app.net.ApiEndpoints;
import app.net.ApiRequest;
import app.prefs.AppPrefs;

import net.jalvitro.steampowers.R;
import net.jalvitro.steampowers.activities.NavdrawerHomeActivity;
import net.jalvitro.steampowers.vollyrestapi.AppController;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryFragment extends Fragment {

   /**
    * Parses the server's order timestamp. When parsing fails, loadOrders falls back to the raw
    * string.
    */
   public final static  SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    public final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * Output format for the row date: full month name, two-digit day and four-digit year, with
     * English month names whatever the device locale.
     */
    public final static SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);




    public SwipeRefreshLayout swipeRefresh;
    public TextView emptyView;
    public NavdrawerHomeActivity activity;
    public Context context;


    /**
     * Static so that the static OrderAdapter can read them. They are filled from the host's theme
     * and color resources in onCreate and shared by every instance of this fragment.
     */
    public static int secondaryTextColor, blueColor, primaryColor, redColor;
    public static int getSecondaryTextColor() {
        return secondaryTextColor;
    }
    public static int getBlueColor() {
        return blueColor;
    }

    /**
     * Tag given to every request queued here, so onPause and onDestroy can cancel them together.
     */
    public final String TAG = OrderHistoryFragment.class.getName();
    /**
     * Static copies of string resources read in onCreate, used later by the adapter's send-offer
     * click.
     */
    public static String tradeUrlMessage, serverDownMessage;
    public RecyclerView.Adapter adapter;
    /**
     * Backing list shared with the adapter. loadOrders clears and refills it in place, and the
     * adapter reads it by position, so it must stay the same list object.
     */
    public final List<TradeItem> orders = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires a NavdrawerHomeActivity host, since any other host fails this cast with a
        // ClassCastException. The field is later used for refreshMenu, runOnUiThread and dialogs.
        this.activity = (NavdrawerHomeActivity) getActivity();
        this.context = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        tradeUrlMessage = getString(R.string.no_trade_url_message);
        serverDownMessage = getString(R.string.node_server_down);

        // Resolves the theme's secondary text color and primary color in one call. -1 is the
        // fallback when an attribute is missing, and recycle releases the array afterwards.
        TypedArray typedArray = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.textColorSecondary,
                android.R.attr.colorPrimary
        });
        secondaryTextColor = typedArray.getColor(0, -1);
        primaryColor = typedArray.getColor(1, -1);
        typedArray.recycle();
        blueColor = activity.getResources().getColor(R.color.app_blue);
        redColor  = activity.getResources().getColor(R.color.app_red);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_my_orders, container, false);

        // Setup refresh listener which triggers new data loading
        SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = this::loadOrders;

        swipeRefresh = rootView.findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(swipeRefreshListener);


        int gridColumnCount = AppUtils.getColumnCount(activity, R.dimen.order_items);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, gridColumnCount);

        RecyclerView recyclerView = rootView.findViewById(R.id.my_recycler_view);
        // The adapter wraps the same orders list that loadOrders mutates, so a
        // notifyDataSetChanged call is enough to redraw the grid.
        adapter = new OrderAdapter(orders,context);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

       // Shows either the no-data text or the server's error message, as loadOrders decides.
       emptyView = rootView.findViewById(R.id.emptyList);
        return rootView;
    }



    /**
     * Handler for the socket "message" event. It expects a JSONObject as the first argument and
     * shows its "message" field as a long toast, posted to the UI thread whatever thread the
     * socket calls from.
     */
    public final Emitter.Listener messageListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final JSONObject jObj = (JSONObject)args[0];
            activity.runOnUiThread(() -> {

                try {
                    AppUtils.showLongToast(activity,jObj.getString("message"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    } ;

    /**
     * Handler for the socket "alert" event, which treats the "message" field as a URL. The dialog
     * is not cancelable, so the user must pick a button: "Yes" closes it and opens the URL, and
     * "No, Later" only cancels it.
     */
    public final Emitter.Listener alertListener = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            final JSONObject jObj = (JSONObject)args[0];
            activity.runOnUiThread(() -> {
                Dialog dialog ;
                try {

                    final String url  = jObj.getString("message");
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                    alertDialogBuilder.setTitle(getResources().getString(R.string.new_trade_offer_title));
                    alertDialogBuilder.setMessage(getResources().getString(R.string.new_trade_offer_message));
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton("Yes", (dialog1, id) -> {
                        dialog1.cancel();
                        AppUtils.openUrl(context,url);


                    });
                    alertDialogBuilder.setNegativeButton("No, Later",CancelDialogListener.INSTANCE);
                    dialog = alertDialogBuilder.create();
                } catch (Exception e) {
                    // If the payload has no "message" or the dialog cannot be built, the alert is
                    // dropped after the trace is printed.
                    e.printStackTrace();
                    return;
                }
                // Any exception from show is swallowed, so in that case the alert is silently
                // lost.
                try{
                    dialog.show();
                }catch (Exception e){}
            });
        }
    } ;

    @Override
    public void onPause() {
        super.onPause();

        // Disconnects and removes both listeners so socket events stop reaching this fragment
        // while it is paused; onResume adds them back.
        final Socket socket = AppController.getInstance().getSocket();
        socket.disconnect();
        socket.off("message");
        socket.off("alert");
        // Cancels any order request still in flight under TAG, so its listener does not run after
        // the pause. The spinner is stopped because no response will arrive.
        AppController.getInstance().cancelPendingRequests(TAG);
        swipeRefresh.setRefreshing(false);


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.getInstance().cancelPendingRequests(TAG);

        // swipeRefresh is null if onCreateView never ran, so it is checked here, unlike in
        // onPause.
        if(swipeRefresh != null)
            swipeRefresh.setRefreshing(false);

        // Repeats the socket teardown from onPause, so the listeners are gone even if destruction
        // follows without a matching pause.
        final Socket socket = AppController.getInstance().getSocket();
        socket.disconnect();
        socket.off("message");
        socket.off("alert");
    }

    @Override
    public void onResume() {
        super.onResume();


        Socket socket = AppController.getInstance().getSocket();
        // The listeners are registered before connect, so no event from the new connection is
        // missed.
        socket.on("message", messageListener);
        socket.on("alert", alertListener);

        socket.connect();
        AppUtils.sendActiveCheck(activity);

        // The spinner is shown first, and each of loadOrders' callbacks stops it. An exception
        // while starting the load shows a restart message instead.
        try {
            swipeRefresh.setRefreshing(true);
            loadOrders();
        } catch (Exception e) {
            AppUtils.showMessageDialog("Something went wrong!Please restart the app !",context);
        }
    }

    /**
     * Binds TradeItem objects from the fragment's orders list into order-history rows, fetching
     * thumbnails through the shared Volley ImageLoader. It relies on the outer class's static
     * colors and messages being set in onCreate.
     */
    public static class OrderAdapter extends RecyclerView.Adapter {


        public final Context context;
        public final List<TradeItem> items;
        public final ImageLoader imageLoader = AppController.getInstance().getImageLoader();

        public OrderAdapter(List<TradeItem> items,Context context) {

            this.items = items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_order_history, parent, false);
            return new OrderViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {

            OrderViewHolder viewHolder = (OrderViewHolder)holder;

            // As loadOrders fills them, orderDate holds the formatted date and statusText the
            // reason.
            final TradeItem item = items.get(position);

            // Clearing the image first keeps a recycled row from showing the previous item's
            // thumbnail while the new URL loads.
            viewHolder.thumbnail.setImageResource(0);
            viewHolder.thumbnail.setImageUrl(item.imageUrl, imageLoader);
            viewHolder.name.setText(item.itemName);
            viewHolder.orderDate.setText(item.orderDate);
            viewHolder.statusText.setText(item.status);
            viewHolder.points.setText(item.price);
            viewHolder.statusReasonText.setText(item.statusText);


            // Holders are recycled, so every row starts from the same defaults: all parts visible,
            // secondary color, and the status area disabled and not activated. Each status branch
            // below then only hides or recolors what differs, so a row that last showed a PENDING
            // item does not keep its hidden button.
            viewHolder.statusArea.setVisibility(View.VISIBLE);
            viewHolder.statusText.setVisibility(View.VISIBLE);

            viewHolder.statusReasonText.setVisibility(View.VISIBLE);
            viewHolder.sendOfferButton.setVisibility(View.VISIBLE);

            viewHolder.statusArea.setEnabled(false);
            viewHolder.statusText.setTextColor(getSecondaryTextColor());
            viewHolder.statusText.setTextColor(getSecondaryTextColor());
            viewHolder.statusReasonText.setTextColor(getSecondaryTextColor());
            viewHolder.statusArea.setEnabled(false);

            viewHolder.statusArea.setActivated(false);


            // Statuses are matched by prefix against the upper-cased value set by loadOrders, so
            // CANCELLED orders arrive here as REFUNDED. A status that matches no branch keeps the
            // defaults, including a visible send-offer button.
            if(item.status.startsWith("PENDING")) { // PENDING

                viewHolder.sendOfferButton.setVisibility(View.GONE);
                viewHolder.statusReasonText.setVisibility(View.GONE);

               viewHolder.statusText.setTextColor(getBlueColor());
                viewHolder.statusArea.setActivated(true);


            }else if(item.status.startsWith("APPROVED")) { // APPROVED

                // A tradeable approved item hides the whole status area. A non-tradeable one keeps
                // the status area with only the reason text, drawn in blue.
                if(item.tradeable) {
                    viewHolder.statusArea.setVisibility(View.GONE);

                }else {

                    viewHolder.statusText.setVisibility(View.GONE);
                    viewHolder.sendOfferButton.setVisibility(View.GONE);
                }

                  viewHolder.statusReasonText.setTextColor(getBlueColor());
                viewHolder.statusArea.setActivated(true);
            }else if(item.status.startsWith("REFUNDED")||item.status.startsWith("EXPIRED")) {

                viewHolder.sendOfferButton.setVisibility(View.GONE);

                // The reason line is hidden only when the reason is empty; a non-empty reason is
                // shown in red along with the status.
                if (item.statusText.equals(""))
                    viewHolder.statusReasonText.setVisibility(View.GONE);

                viewHolder.statusArea.setEnabled(true);

                viewHolder.statusText.setTextColor(redColor);
                viewHolder.statusText.setTextColor(redColor);

                viewHolder.statusReasonText.setTextColor(redColor);
                viewHolder.statusArea.setEnabled(true);
                }else if(item.status.startsWith("SENT")) {

                // Sent orders hide the button and use the theme's primary color for both texts.
                viewHolder.sendOfferButton.setVisibility(View.GONE);

                viewHolder.statusText.setTextColor(primaryColor);
                viewHolder.statusText.setTextColor(primaryColor);
                viewHolder.statusReasonText.setTextColor(primaryColor);
            }
            // Gift orders show the formatted key and hide the status area, whatever branch ran
            // above. Other orders hide the key line, which resets it for recycled holders.
            if(item.isGift){
                viewHolder.keyText.setVisibility(View.VISIBLE);

                String keyCodeText = context.getString(R.string.key_code,item.giftKey);
                viewHolder.keyText.setText(keyCodeText);
                viewHolder.statusArea.setVisibility(View.GONE);
            }else {
                viewHolder.keyText.setVisibility(View.GONE);
            }

            // A trade URL must be saved before an offer can be sent. If it is empty, the user gets
            // a dialog whose positive button hands off to AppUtils.openSettings.
            viewHolder.sendOfferButton.setOnClickListener(v -> {

                if(AppPrefs.getInstance().getTradeUrl().isEmpty()) {
                    final String msg = tradeUrlMessage;
                    final Context context1 = context;
                    // setup the alert builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(context1);

                    builder.setMessage(msg);

                    builder.setPositiveButton("Add Trade Url", (dialog, which) -> AppUtils.openSettings(context1,dialog,which));
                    builder.setNegativeButton("Later", CancelDialogListener.INSTANCE);

                    // Exceptions from show are swallowed, so in that case the prompt simply does
                    // not appear.
                    Dialog dialog = builder.create();
                    try{
                        dialog.show();
                    }catch (Exception e){}
                }else {

                    final Socket socket = AppController.getInstance().getSocket();
                    // The offer is emitted only when the socket is connected. Otherwise the server-down toast
                    // appears.
                    if (socket.connected()) {

                        // The payload carries the row item's order id and its botSteamId value. A
                        // JSONException skips the emit after the trace is printed.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            // orderId is the server's "id", as loadOrders stores it.
                            jsonObject.put("orderId", item.orderId);
                            jsonObject.put("botSteamId",item.steamId);
                            socket.emit("send-offer", jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else
                        AppUtils.showShortToast(context, serverDownMessage);
                }

            });
            // Each bind installs fresh listeners that capture this row's item, replacing those
            // left on the holder by its previous item.
            viewHolder.keyText.setOnClickListener(v -> {

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the gift key, which loadOrders stores in giftKey from "key".
                ClipData clip = ClipData.newPlainText(item.giftKey,item.giftKey);
                // The clip uses the key as its label as well as its text, and a short toast
                // confirms the copy.
                clipboard.setPrimaryClip(clip);

                AppUtils.showShortToast(context,context.getResources().getString(R.string.copied));

            });


        }

        @Override
        public int getItemCount() {

            return items.size();
        }

        /**
         * Looks up each row view once, when the holder is created, so binding never searches the
         * layout again.
         */
        public static class OrderViewHolder extends RecyclerView.ViewHolder {

            public final NetworkImageView thumbnail;
            public final TextView name,points, orderDate, statusText, statusReasonText,keyText;
            public final Button sendOfferButton;
            public final LinearLayout statusArea;

            public OrderViewHolder(View itemView){
                super(itemView);

                statusReasonText=   itemView.findViewById(R.id.status_reason_text);
                thumbnail =  itemView.findViewById(R.id.thumbnail);
                name =  itemView.findViewById(R.id.name);
                orderDate =  itemView.findViewById(R.id.order_date);
                statusText =  itemView.findViewById(R.id.status_text);
                keyText =  itemView.findViewById(R.id.key);

                sendOfferButton =  itemView.findViewById(R.id.send_offer_btn);
                points  =  itemView.findViewById(R.id.points);
                statusArea = itemView.findViewById(R.id.status_area);

            }

        }

    }


    /**
     * Clears the list and redraws the grid before sending the request, so old rows disappear while
     * loading. The response and error listeners both stop the spinner, and the request is tagged
     * so lifecycle methods can cancel it.
     */
    public final void loadOrders(){

        orders.clear();
        adapter.notifyDataSetChanged();

        Response.Listener<JSONObject> listener = response -> {

            // If activity or context is null, the response is dropped without touching any view.
            if(activity == null || context == null) return;
            String noOrder = context.getString(R.string.no_data_error);
            swipeRefresh.setRefreshing(false);

            try {

                // Check for error node in json
                if (!response.getBoolean("error")) {

                    // On success, the host's menu is refreshed before the list is parsed.
                    activity.refreshMenu();
                    final JSONArray jsonArray = response.getJSONArray("order_history_list");


                    // Entries go to a temporary list first. If any entry lacks a field, the
                    // exception leaves orders empty rather than half-filled, and the empty view
                    // stays as it was.
                    List<TradeItem> tempList = new ArrayList<>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);


                            TradeItem item = new TradeItem();

                            // Each field is read with a get method that throws when the key is
                            // missing, so every entry must carry all of these keys.
                            item.orderId = jsonObject.getLong("id");
                            item.itemName  = jsonObject.getString("game");
                            item.imageUrl = jsonObject.getString("tfimage");
                            item.steamId  = jsonObject.getString("botSteamId");
                            item.instant     = jsonObject.getInt("instant");
                            item.category = jsonObject.getString("image");
                            item.giftKey = jsonObject.getString("key");
                            item.slotNumber  = jsonObject.getString("slotNumber");
                            item.approvedDate  = jsonObject.getString("approve_time");
                            item.sentDate  = jsonObject.getString("sentdate");
                            item.price      = jsonObject.getString("price");

                            // The date is parsed with dateTimeFormat and reformatted with
                            // longDateFormat. If parsing fails, the raw server string is shown
                            // unchanged.
                            String dateTimeString = jsonObject.getString("date");
                            Calendar calendar = Calendar.getInstance();
                            try {
                                calendar.setTime(dateTimeFormat.parse(dateTimeString));
                                item.orderDate = longDateFormat.format(calendar.getTime());
                            } catch (Exception e) {
                                item.orderDate = dateTimeString;
                            }

                            // Upper-casing with Locale.ROOT keeps the adapter's prefix checks
                            // stable in any device locale. Any status starting with CANCELLED is
                            // stored as REFUNDED.
                            item.status = jsonObject.getString("status").toUpperCase(Locale.ROOT);
                            if(item.status.startsWith("CANCELLED"))
                                item.status = "REFUNDED";

                            item.updateStatus(jsonObject.getString("cancel_reason"));

                            // One known relative image path is replaced by an absolute URL so the
                            // image loader can fetch it.
                            if("/img/csgoshop.jpg".equals(item.imageUrl))
                                item.imageUrl = "https://cdn.example/img/csgoshop.jpg";

                            tempList.add(item);
                        }

                        orders.addAll(tempList);
                        adapter.notifyDataSetChanged();

                        // With zero orders the empty view shows the no-data string; otherwise it
                        // is hidden.
                        if (orders.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                        } else {

                            emptyView.setVisibility(View.VISIBLE);
                            emptyView.setText(noOrder);

                        }

                    } else {
                        // Get the error message
                        String errorMsg = response.getString("message");

                        // When "error" is true, the server's "message" fills the empty view and
                        // the list stays empty.
                        emptyView.setVisibility(View.VISIBLE);
                        emptyView.setText(errorMsg);
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }


            };

        // Network failures also stop the spinner; emptyView is passed to handleError for the
        // message.
        Response.ErrorListener errorListener = error -> {
                  AppController.getInstance().handleError(error,emptyView);
            swipeRefresh.setRefreshing(false);
             };

        // The endpoint comes from a fixed index in ApiEndpoints.urls, and the body sends
        // pagination as "-1".
        String urlHistory = ApiEndpoints.urls[24];
        Map<String,String> params = new HashMap<>();
        params.put("pagination","-1");

        ApiRequest apiRequest = new ApiRequest( Request.Method.POST,urlHistory,params,listener,errorListener,true);
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(apiRequest, TAG);
    }
}
