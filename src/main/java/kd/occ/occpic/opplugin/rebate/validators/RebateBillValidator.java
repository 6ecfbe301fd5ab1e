/*
 * Validates rebate bills on save and submit. Each bill runs through a single-bill chain that
 * checks header fields, rewrites billfrom and settmenttype, checks the channel relation and saler
 * through getVc(), then branches on rebatetype into cash-row or goods-row checks. The first
 * failure becomes a fatal error for that bill and skips the rest of its checks. Bills of type "2"
 * that pass go on to a batch step that gathers each row's attrvalue id. Several checks write
 * defaults into the entity while validating, so a bill can be changed even when a later check
 * fails.
 */
package kd.occ.occpic.opplugin.rebate.validators;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.occ.ocbase.common.model.CheckResult;
import kd.occ.ocbase.common.util.DateUtil;
import kd.occ.ocbase.common.validator.BatchFastValidator;

/**
 * 返利单据校验类
 */
public class RebateBillValidator extends BatchFastValidator {

	//在服务端验证
	public void submit(ExtendedDataEntity[] datas) {
		// Runs the save checks only when isFromListPage() is false; from the list page submit adds
		// no errors at all.
		if(!this.isFromListPage()) {
			//从列表页操作时不再重复校验
			this.save(datas);
		}
	}

	//在服务端验证
	public void save(ExtendedDataEntity[] datas) {
		// Holds only goods-rebate bills that passed every single-bill check.
		List<ExtendedDataEntity> afterSingleCheckeds = new ArrayList<ExtendedDataEntity>(datas.length);
		//返回值对象
		CheckResult cr = null;
		String type = null;
		// Bills are checked one at a time, and a failed bill does not stop the loop; it gets a
		// fatal error and is left out of the batch list.
		for(int i=0;i<datas.length;i++) {
			cr = checkSave4Single(datas[i]);
			if(!cr.isSuccess()) {
				this.addFatalErrorMessage(datas[i], cr.getMsg());
				continue;
			}
			//返利类型
			type = datas[i].getDataEntity().getString("rebatetype");
			//只针对返商品的单据做批量校验
			if("2".equals(type)) {
				//校验通过的才需要集中批量校验
				afterSingleCheckeds.add(datas[i]);
			}
		}
		// Called once after the loop even when no bill qualified; the empty list returns at once.
		batchCheckBeforeSave(afterSingleCheckeds);
	}

	/**
	 * 保存前，批量校验的操作
	 * @param eDatas
	 */
	private void batchCheckBeforeSave(List<ExtendedDataEntity> eDatas) {
		if(eDatas.isEmpty()) {
			return;
		}
		//分录的属性值
		List<Object> attrValueList = new ArrayList<Object>(eDatas.size());
		//当前单据的所有分录
		DynamicObjectCollection entrys = null;
		DynamicObject attrValue = null;
		//遍历数据
		for(ExtendedDataEntity eData:eDatas) {
			entrys = eData.getDataEntity().getDynamicObjectCollection("detail");
			// Adds one list element per row across all bills, with null for a row without
			// attrvalue, so positions follow rows in bill order; two bills with 2 and 1 rows give
			// 3 elements.
			for(DynamicObject entry:entrys) {
				attrValue = entry.getDynamicObject("attrvalue");
				if(attrValue==null) {
					attrValueList.add(null);
				}else {
					attrValueList.add(attrValue.get("id"));
				}
			}
		}
	}

	/**
	 * 校验当前单个单据
	 * @param data
	 * @return
	 */
	private CheckResult checkSave4Single(ExtendedDataEntity data) {
		// Checks run in a fixed order and the first failure returns, so billfrom and settmenttype
		// are only rewritten for bills whose billno, owner and customer are present.
		DynamicObject de = data.getDataEntity();
		//编码
		String number = de.getString("billno");
		if (number == null || "".equals(number.trim())) {
			return CheckResult.returnFalse(ResManager.loadKDString("单据编码不能为空，请录入或者配置编码规则", "RebateBillValidator_0",
					"occ-occpic-opplugin"));
		}
		//销售渠道
		DynamicObject owner = de.getDynamicObject("owner");
		if (owner == null) {
			return CheckResult.returnFalse(ResManager.loadKDString("销售渠道不能为空", "RebateBillValidator_1", "occ-occpic-opplugin"));
		}
		//订货渠道
		DynamicObject customer = de.getDynamicObject("customer");
		if (customer == null) {
			return CheckResult.returnFalse(ResManager.loadKDString("订货渠道不能为空", "RebateBillValidator_2", "occ-occpic-opplugin"));
		}
		//单据来源
		String billFrom = de.getString("billfrom");
		// Any value other than "1" or "2", null included, is overwritten with "2".
		if(!"2".equals(billFrom)&&!"1".equals(billFrom)) {
			de.set("billfrom","2");
		}
		//结算方式
		String settmentType = de.getString("settmenttype");
		// Every bill that reaches this point leaves with settmenttype "1".
		if(!"1".equals(settmentType)) {
			de.set("settmenttype","1");
		}
		//账户类型
		DynamicObject accountType = de.getDynamicObject("accounttype");
		if(accountType==null) {
			return CheckResult.returnFalse(ResManager.loadKDString("账户类型不能为空", "RebateBillValidator_3", "occ-occpic-opplugin"));
		}
		//销售渠道和订货渠道是否存在订货关系
		boolean relation = getVc().isAuthRelation(owner.get("id"), customer.get("id"));
		// Owner and customer were already checked for null above, so their ids are safe to read
		// here.
		if(!relation) {
			return CheckResult.returnFalse(ResManager.loadKDString("销售渠道【%1$s】和订货渠道【%2$s】不满足订货关系", "RebateBillValidator_4", "occ-occpic-opplugin"), owner.get("name"), customer.get("name"));
		}
		//业务员是否是销售渠道下的
		DynamicObject saler = de.getDynamicObject("saler");
		// Saler is optional and is only matched against the two channels when it is set.
		if(saler!=null) {
			boolean isLegal = getVc().isLegalSaler(owner.get("id"), customer.get("id"), saler.get("id"));
			if(!isLegal) {
				return CheckResult.returnFalse(ResManager.loadKDString("销售渠道【%1$s】和订货渠道【%2$s】：不存在业务员【%3$s】", "RebateBillValidator_5", "occ-occpic-opplugin"), owner.get("name"), customer.get("name"), saler.get("name"));
			}
		}
		// An empty detail collection fails before the rebate type is looked at.
		DynamicObjectCollection entrys = de.getDynamicObjectCollection("detail");
		//至少一条分录
		if (entrys.size() == 0) {
			return CheckResult.returnFalse(ResManager.loadKDString("分录至少要有一条返利明细", "RebateBillValidator_6", "occ-occpic-opplugin"));
		}
		//返利类型的校验
		String type = de.getString("rebatetype");
		// A null type fails here; any other type that is not "1" or "2" falls through to the final
		// error.
		if (type == null) {
			return CheckResult.returnFalse(ResManager.loadKDString("返利类型不能为空", "RebateBillValidator_7", "occ-occpic-opplugin"));
		}
		//1-返现金
		if ("1".equals(type)) {
			return checkEntryRebateAmount(entrys);
			//2-返商品
		} else if ("2".equals(type)) {
			return checkEntryRebateItem(owner,customer,entrys);
		}
		return CheckResult.returnFalse(ResManager.loadKDString("返利类型：%1$s 数据不合法", "RebateBillValidator_8", "occ-occpic-opplugin"), type);
	}

	/**
	 * Fills a missing fromdate or todate on the row itself, then compares them; equal dates pass
	 * because before() is strict.
	 */
	private CheckResult checkOrSetFromDateAndToDate(DynamicObject entry) {
		//生效日期,如果生效日期为空,则默认2000-01-01
		Date fromDate = entry.getDate("fromdate");
		if(fromDate==null) {
			fromDate = DateUtil.formatDate("2000-01-01", "yyyy-MM-dd");
			entry.set("fromdate", fromDate);
		}
		//失效日期,如果失效日期为空,则默认2099-12-31
		Date toDate = entry.getDate("todate");
		if(toDate==null) {
			toDate = DateUtil.formatDate("2099-12-31", "yyyy-MM-dd");
			entry.set("todate", toDate);
		}
		//失效日期不能早于生效日期
		if(toDate.before(fromDate)) {
			// Placeholder %2 takes fromDate and %3 takes toDate, matching the argument order
			// below.
			return CheckResult.returnFalse(ResManager.loadKDString("第%1$s行分录：失效日期【%3$s】不能早于生效日期【%2$s】", "RebateBillValidator_9", "occ-occpic-opplugin"),
					entry.get("seq"),DateUtil.getDateFormat(fromDate),DateUtil.getDateFormat(toDate));
		}
		return CheckResult.returnTrue();
	}

	private CheckResult checkEntryRebateAmount(DynamicObjectCollection entrys) {
		DynamicObject entry        = null;
		BigDecimal amount       = null;
		DynamicObject item         = null;
		CheckResult result = null;
		// Returns at the first failing row, so earlier rows have already had their goods fields
		// cleared and dates defaulted.
		for(int i=0,len=entrys.size();i<len;i++) {
			entry = entrys.get(i);
			//金额不能为0
			amount = entry.getBigDecimal("amount");
			if(BigDecimal.ZERO.compareTo(amount)==0) {
				return CheckResult.returnFalse(ResManager.loadKDString("返现金：第%1$s行分录金额不能为0", "RebateBillValidator_10", "occ-occpic-opplugin"), entry.get("seq"));
			}
			//商品必须为空
			item = entry.getDynamicObject("item");
			if(item!=null) {
				return CheckResult.returnFalse(ResManager.loadKDString("返现金：第%1$s行分录，商品必须为空", "RebateBillValidator_11", "occ-occpic-opplugin"), entry.get("seq"));
			}
			// After the amount and item checks pass, the goods-only fields are cleared so a cash
			// row carries no attrvalue, unit or quantities.
			entry.set("attrvalue", null);
			entry.set("unit",null);
			entry.set("qty",0);
			entry.set("outqty",0);
			//校验失效和生效日期
			result = checkOrSetFromDateAndToDate(entry);
			if(!result.isSuccess()) {
				return result;
			}
		}
		return CheckResult.returnTrue();
	}

	/**
	 * 返利返商品的单据校验
	 * @param owner    销售渠道
	 * @param customer 订货渠道
	 * @param entrys   分录
	 * @return
	 */
	private CheckResult checkEntryRebateItem(DynamicObject owner,DynamicObject customer, DynamicObjectCollection entrys) {
		DynamicObject entry        = null;
		BigDecimal amount       = null;
		BigDecimal qty          = null;
		DynamicObject item        = null;
		DynamicObject unit     = null;
		CheckResult result = null;
		// Each row is checked for quantity, amount, item, unit, saleability and then dates, and
		// the first failure returns with that row's seq.
		for(int i=0,len=entrys.size();i<len;i++) {
			entry = entrys.get(i);
			//数量不能为0
			qty = entry.getBigDecimal("qty");
			if(BigDecimal.ZERO.compareTo(qty)==0) {
				return CheckResult.returnFalse(ResManager.loadKDString("返商品：第%1$s行分录数量不能为0", "RebateBillValidator_12", "occ-occpic-opplugin"), entry.get("seq"));
			}
			//金额必须为0
			amount = entry.getBigDecimal("amount");
			if(BigDecimal.ZERO.compareTo(amount)!=0) {
				return CheckResult.returnFalse(ResManager.loadKDString("返商品：第%1$s行分录金额必须为0", "RebateBillValidator_13", "occ-occpic-opplugin"), entry.get("seq"));
			}
			//商品不能为空
			item = entry.getDynamicObject("item");
			if(item==null) {
				return CheckResult.returnFalse(ResManager.loadKDString("返商品：第%1$s行分录，商品不能为空", "RebateBillValidator_14", "occ-occpic-opplugin"), entry.get("seq"));
			}
			//单位不能为空
			unit = entry.getDynamicObject("unit");
			if(unit==null) {
				return CheckResult.returnFalse(ResManager.loadKDString("返商品：第%1$s行分录，单位不能为空", "RebateBillValidator_15", "occ-occpic-opplugin"), entry.get("seq"));
			}
			//判断销售渠道和订货渠道的订货关系中此商品是否可销
			if(!getVc().isSaleControlItem(owner.get("id"), customer.get("id"), item.get("id"))) {
				return CheckResult.returnFalse(ResManager.loadKDString("返商品：第%1$s行分录,销售渠道【%2$s】和订货渠道【%3$s】订货关系中，商品【%4$s】不可销","RebateBillValidator_16","occ-occpic-opplugin"),
						entry.get("seq"),owner.get("name"),customer.get("name"),item.get("name"));
			}
			//校验失效和生效日期
			result = checkOrSetFromDateAndToDate(entry);
			if(!result.isSuccess()) {
				return result;
			}
		}
		return CheckResult.returnTrue();
	}
}
