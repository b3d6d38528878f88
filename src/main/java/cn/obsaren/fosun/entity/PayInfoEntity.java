/*
 * Describes one payment option, either parsed by Gson from JSON keys matching the field names or
 * built in code through the five-argument constructor. PayListDataEntity wraps a list of these
 * options under the "paymentList" key. The string constants at the end hold payment-type codes
 * whose values equal their names.
 */
package cn.obsaren.fosun.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PayInfoEntity {
	@SerializedName("paymentTypeId")
	private String paymentTypeId;
	@SerializedName("logoUrl")
	private String logoUrl;
	private String paymentDesc;
	@SerializedName("paymentTypeName")
	private String paymentTypeName;
	@SerializedName("displayIndex")
	private int displayIndex;
	@SerializedName("paymentTypeCode")
	private String paymentTypeCode;
	private int defaultResId;
	
	public String getPaymentTypeName() {
		return paymentTypeName;
	}

	public void setPaymentTypeName(String paymentTypeName) {
		this.paymentTypeName = paymentTypeName;
	}
     

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public int getDisplayIndex() {
		return displayIndex;
	}

	public void setDisplayIndex(int displayIndex) {
		this.displayIndex = displayIndex;
	}

	public String getPaymentTypeCode() {
		return paymentTypeCode;
	}

	public void setPaymentTypeCode(String paymentTypeCode) {
		this.paymentTypeCode = paymentTypeCode;
	}

	public PayInfoEntity() {
		super();
	}

	/**
	 * Leaves paymentTypeId null and displayIndex 0; the parameter order puts paymentTypeName
	 * before paymentDesc, unlike the field order.
	 */
	public PayInfoEntity(String LogoURL, String paymentTypeName,
			String paymentDesc, String paymentTypeCode, int defaultResId) {
		super();
		this.logoUrl = LogoURL;
		this.paymentDesc = paymentDesc;
		this.paymentTypeName = paymentTypeName;
		this.paymentTypeCode=paymentTypeCode;
		this.defaultResId = defaultResId;
	}
	
	 public int getDefaultResId() {
		return defaultResId;
	}

	public void setDefaultResId(int defaultResId) {
		this.defaultResId = defaultResId;
	}

	public String getPaymentTypeId() {
        return paymentTypeId;
    }

    public void setPaymentTypeId(String paymentTypeId) {
        this.paymentTypeId = paymentTypeId;
    }

    public String getPaymentDesc() {
        return paymentDesc;
    }

    public void setPaymentDesc(String paymentDesc) {
        this.paymentDesc = paymentDesc;
    }

    /**
     * Being static, this class can be created by Gson without an enclosing PayInfoEntity; each
     * element of "paymentList" becomes a PayInfoEntity through the annotations above.
     */
    public static class  PayListDataEntity {
        @SerializedName("paymentList")
        private List<PayInfoEntity> paymentTypeList;

        public List<PayInfoEntity> getPaymentTypeList() {
            return paymentTypeList;
        }

        public void setPaymentTypeList(List<PayInfoEntity> paymentTypeList) {
            this.paymentTypeList = paymentTypeList;
        }
    }
    
    /**
     * Each code's value equals its constant name, so comparisons use case-sensitive strings such
     * as "AlipayWap".
     */
    public final static String payOnArrive="payOnArrive";
    
    public final static String AlipayOffline="AlipayOffline";
    
    public final static String CupVoice="CupVoice";
    
    public final static String AlipayWap="AlipayWap";//支付宝
    
    public final static String CupWap="CupWap";//银联支付
}
