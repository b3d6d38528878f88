/*
 * Gson model of the list of actions offered on an order, each a code with a display text.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderActions {

    @Expose
    @SerializedName("Actions")
    public List<OrderActionInfo> orderActionList;

    public static class OrderActionInfo {

        @Expose
        @SerializedName("ActionCode")
        public String actionCode;

        @Expose
        @SerializedName("Text")
        public String text;

    }

}
