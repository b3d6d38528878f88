/*
 * Plain holder of business-license, bank-account and image-URL strings; it has no Gson annotations
 * and is not Serializable.
 */
package cn.obsaren.customer.entity;

public class UserInfoBean {
    public String OpenCompany;

		//营业执照号码
  public  String IDCardAccountNumber;
	
		//银行收款账号
  public  String BankAccountNumber;

		//店主图
  public  String HoldObjectImageUrl;
	
		//营业执照
  public  String TopImageUrl;
	
		//银行卡
  public  String BottomImageUrl;

		//银行卡户主名
  public  String OwnerName;
}
