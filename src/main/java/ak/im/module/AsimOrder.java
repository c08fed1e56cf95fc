/*
 * Order record that Android can parcel so it can be passed between components, and that sorts by
 * completion time. writeToParcel and the Parcel constructor must handle the fields in the same
 * sequence, and compareTo places the most recently finished orders first. The string constants
 * name order and payment kinds plus a key; none of them is read within this class.
 */
package ak.im.module;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AsimOrder implements Parcelable,Comparable<AsimOrder> {
    public static final String ORDER_KEY = "order_key";
    public static final String ORDER_TYPE_CHARGE = "order_type_charge_vip";
    public static final String ORDER_TYPE_CODE = "order_type_buy_code";
    public static final String PAY_TYPE_CASH = "pay_type_cash";
    public static final String PAY_TYPE_CODE = "pay_type_code";

    private String orderID = "";
    private long count = 0;
    private long payAmount = 0;
    private long finishTime = 0;

    /**
     * Stays null until set; a null list is written by writeList and comes back as null from
     * readArrayList, so callers must allow for null.
     */
    private List<String> activeCodeDetails = null;

    private String payType = "";
    private String orderType = "";
    private long expTime = 0;


    public AsimOrder() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field on one side only would shift every later value.
     */
    protected AsimOrder(Parcel in) {
        orderID = in.readString();
        count = in.readLong();
        payAmount = in.readLong();
        finishTime = in.readLong();
        payType = in.readString();
        orderType = in.readString();
        // The class loader resolves list elements when they are read; String elements load without
        // it.
        activeCodeDetails = in.readArrayList(AsimOrder.class.getClassLoader());
        expTime = in.readLong();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances and typed arrays
     * from a Parcel.
     */
    public static final Creator<AsimOrder> CREATOR = new Creator<AsimOrder>() {
        @Override
        public AsimOrder createFromParcel(Parcel in) {
            return new AsimOrder(in);
        }

        @Override
        public AsimOrder[] newArray(int size) {
            return new AsimOrder[size];
        }
    };

    public List<String> getActiveCodeDetails() {
        return activeCodeDetails;
    }

    public long getCount() {
        return count;
    }

    public long getExpTime() {
        return expTime;
    }

    public long getFinishTime() {
        return finishTime;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getOrderType() {
        return orderType;
    }

    public long getPayAmount() {
        return payAmount;
    }

    public String getPayType() {
        return payType;
    }

    public void setActiveCodeDetails(List<String> activeCodeDetails) {
        this.activeCodeDetails = activeCodeDetails;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public void setExpTime(long expTime) {
        this.expTime = expTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public void setPayAmount(long payAmount) {
        this.payAmount = payAmount;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    @Override
    public String toString() {
        // Leaves out finishTime, expTime and the code details, so two orders can print the same
        // while differing in those fields.
        return "order id:"+orderID+" order type:"+orderType+" pay type:"+payType+" count:"+count+" amount:"+payAmount;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderID);
        dest.writeLong(count);
        dest.writeLong(payAmount);
        dest.writeLong(finishTime);
        dest.writeString(payType);
        dest.writeString(orderType);
        dest.writeList(activeCodeDetails);
        dest.writeLong(expTime);
    }

    // Newer finish times sort first
    @Override
    public int compareTo(AsimOrder o) {
        // A null argument compares as equal instead of throwing.
        if(o == null)
            return 0;
        long f1 = finishTime;
        long f2 = o.getFinishTime();
        // The sign is inverted for descending order; finish times 200 and 100 give -1, so 200
        // comes first.
        if(f1>f2)
            return -1;
        else if(f1<f2)
            return 1;
        else
            return 0;
    }
}
