/*
 * Holds one order row from order history and turns its raw status into display text. updateStatus
 * branches on the status prefix using OrderHistoryFragment's date formats. SENT shows the
 * formatted sent date and sets the gift flag. APPROVED computes the date eight days after approval
 * and decides tradeability. REFUNDED clears a literal "null" message. The final text is
 * upper-cased, with null turned into empty first.
 */
package app.account.models;

import java.util.Calendar;

import app.auth.fragments.OrderHistoryFragment;

public class TradeItem {
    public String orderDate;
    public String status;
    public String statusText = "";
    public String category;
    public String itemName;
    public String price;
    public String giftKey = "";
    public String imageUrl;
    public boolean tradeable;
    public String steamId;
    public String slotNumber;
    public String approvedDate = "";
    public String sentDate = "";
    public boolean isGift;
    public int instant;
    public long orderId;

    /**
     * status must be set, along with category on the SENT path and approvedDate and slotNumber on
     * the APPROVED path. msg is the default text, which the SENT and APPROVED branches overwrite.
     */
    public void updateStatus(String msg) {
        statusText = msg;
        Calendar calendar = Calendar.getInstance();
        if (status.startsWith("SENT")) {
            // sent item has date:
            try {
                calendar.setTime(OrderHistoryFragment.dateFormat.parse(sentDate));
                statusText = OrderHistoryFragment.longDateFormat.format(calendar.getTime());
            } catch(Exception e1) {
                statusText = sentDate;
            }
            // isGift is only assigned here, so it is true when the category starts with giftcard
            // or cheap.
            isGift = category.startsWith("giftcard") || category.startsWith("cheap");
        } else if (status.startsWith("APPROVED")) {
            // approved items become tradeable 8 days after approval
            try {
                calendar.setTime(OrderHistoryFragment.dateTimeFormat.parse(approvedDate));
                // An approval parsed as day D at some time gives day D+8 at the same time, and
                // tradeability is judged against that moment.
                calendar.add(Calendar.DAY_OF_MONTH, 8);
                statusText = "Item will be trade-able after " + OrderHistoryFragment.longDateFormat.format(calendar.getTime());
                // The item counts as trade-able once eight days have passed, when instant is 1, or
                // when a slotNumber exists. Without a slotNumber it stays false and shows a
                // waiting message.
                tradeable = calendar.getTime().getTime() < System.currentTimeMillis() || instant == 1 || !slotNumber.isEmpty();
                // A non-empty slotNumber already makes tradeable true. This inner check therefore
                // only catches items that passed on elapsed time or instant == 1 while no slot is
                // assigned.
                if ( tradeable ) {
                    if ( slotNumber.isEmpty() ) {
                        tradeable = false;
                        statusText = "Waiting for item...";
                    }
                }
            } catch(Exception e1){}
        } else if ( status.startsWith("REFUNDED") ) {
            if ( "null".equals(statusText) ) {
                statusText = "";
            }
        }
        // null becomes empty before upper-casing, so toUpperCase never runs on null.
        if ( statusText == null ) statusText = "";
        statusText = statusText.toUpperCase();
    }

}
