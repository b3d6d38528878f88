/*
 * Groups MallItemInfo entries under one customerId and keeps a group-level selected flag in step
 * with the items' own flags. setSelected pushes the flag down to each item, and notifySelected
 * pulls it back up after items change. The totals sum salesPrice times count, and the counts sum
 * count, over all items or over selected ones only.
 */
package cn.obsaren.fosun.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 购物车的外部封装--包括是选中总价等等 
 * 
 */
public class ShoppingCarOutInfo {
	private String customerId ; //商户Id
	private List<MallItemInfo> list ;
	/**
	 * Starts false; only setSelected and notifySelected write it.
	 */
	private boolean isSelected = false;
	
	public ShoppingCarOutInfo(){
		list = new ArrayList<MallItemInfo>();
	}
	
	
	

	public List<MallItemInfo> getList() {
		return list;
	}

	public void setList(List<MallItemInfo> list) {
		this.list = list;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}
	

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
		for (MallItemInfo bean : list) {
			bean.setSelected(isSelected);
		}
	}
	
	/**这里改变列表的select 需要系统在瞬间调用这方法.....*/
	public void notifySelected(){
		// An empty list skips the loop and sets the flag to true.
		for (MallItemInfo itemInfo:list) {
			if(!itemInfo.isSelected()){
				isSelected = false;
				return;
				
			}
		}
		//遍历完了发现所有的都是选中的则需要更改选中
		isSelected = true;
		
	}
	public double getTotalAll(){
		double totalPrice=0;
		for (MallItemInfo bean : list) {
			Sku sku = bean.getSku();
			if(sku!=null){
				double paymentBuy = sku.getSalesPrice();
				totalPrice = totalPrice+(paymentBuy*bean.getCount());
			}
			
		}
		return totalPrice;
	}
	
	public double getTotal(){
		double totalPrice = 0;
		// When the group flag is set, every item counts whatever its own flag says. For items with
		// salesPrice 12.5 and count 2, and 3.0 and count 1, the result is 28.0. Items with a null
		// Sku add nothing.
		if(isSelected){
			for (MallItemInfo bean : list) {
				Sku sku = bean.getSku();
				if(sku!=null){
					double paymentBuy = sku.getSalesPrice();
					totalPrice = totalPrice+(paymentBuy*bean.getCount());
				}
				
			}
		}else{
		
			for (MallItemInfo bean : list) {
				if(bean.isSelected()){
					Sku sku = bean.getSku();
					if(sku!=null){
						double paymentBuy = sku.getSalesPrice();
						totalPrice =totalPrice +( paymentBuy * bean.getCount());
					}
				}
			}
		}
		
		return totalPrice;
	}
	
public int getCountAll(){
		
		
		int totalCount = 0;
		for (MallItemInfo bean : list) {
			
			totalCount = totalCount+bean.getCount();
			
		
		}
		
		return totalCount;
	}

	public int getCount() {
		int totalCount = 0;
		// Unlike getTotal, an item with a null Sku still adds its count here.
		if(isSelected){
			for (MallItemInfo bean : list) {
				
				totalCount = totalCount+bean.getCount();
				
			
			}
		}else{
		
			for (MallItemInfo bean : list) {
				if(bean.isSelected()){
					
					totalCount = totalCount+bean.getCount();
				}
			}
		}

		return totalCount;
		
	
	}
	
	

}
