/*
 * Serializable Gson model of one information item, either a catalog, e-book, simple content or
 * link, with book cover, title and summary fields. The JSON keys are positional names param1 to
 * param12 and param21 to param24, so these annotations are the only record of which param holds
 * which value. Every value, including type codes and flags, is a string.
 */
package cn.obsaren.customer.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class InfoBean implements Serializable {

	private static final long serialVersionUID = 9127665230139220155L;
	@Expose
	@SerializedName("param1")
	public String ID;
	@Expose
	@SerializedName("param2")
	public String InformationType;//  资讯类型. 0:目录, 1:电子书, 2:简单内容, 3:连接
	@Expose
	@SerializedName("param3")
	public String Link;			   //	如果为连接，保存URL
	@Expose
	@SerializedName("param4")
	public String LinkType;		//  连接类型：0, out link, 1, product, 2, inforamtion
	@Expose
	@SerializedName("param5")
	public String Reader;		    //	是否使用自带阅读器
	@Expose
	@SerializedName("param6")
	public String Comment;			   //	是否启动评论功能
	@Expose
	@SerializedName("param7")
	public String SortOrder;
	@Expose
	@SerializedName("param8")
	public String ZipURL;
	@Expose
	@SerializedName("param9")
	public String ClientID;
	@Expose
	@SerializedName("param10")
	public String LastUpdateTime;
	@Expose
	@SerializedName("param11")
	public String Titile;
	@Expose
	@SerializedName("param12")
	public String IsDelete;
	@Expose
	@SerializedName("param21")
	public String BookImageUrl; //封面路径
	@Expose
	@SerializedName("param22")
	public String BookTitle;
	@Expose
	@SerializedName("param23")
	public String BookType; //  电子书类型. 1:上下二联，2：左右展开
	@Expose
	@SerializedName("param24")
	public String BookSummary; //资讯摘要:
	
}
