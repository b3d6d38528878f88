/*
 * Carries the update URL that Gson reads from the JSON key updateUrl.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @Expose
    @SerializedName(value = "updateUrl")
    public String updateUrl;
}
