/*
 * When a prebudget bill is saved or submitted, recalculates the bill and marks its rebate targets
 * after the operation transaction ends. For every entry line it adds quantity, sales amount and
 * rebate amount into the header totals, derives the actual unit rebate, and fills a missing tax
 * rate from the material, computing tax with the currency's precision. The bills are written back
 * in one update. Then every rebate target referenced by a header or a line has presettle switched
 * from false to true; the delete plug-in in this package reverses that flag.
 */
package kd.occ.occpic.opplugin.rebate.rebateprebudget;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 保存提交生命周期
 *
 */
public class RbPrebudgetSave extends AbstractOperationServicePlugIn {

	@Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Every field read or written below must be listed here, including the entry sub-fields,
		// or the loaded bills would lack them.
		e.getFieldKeys().add("rebatepolicytarget");
		e.getFieldKeys().add("rpprecurrency");
		e.getFieldKeys().add("totalproconsignqty");
		e.getFieldKeys().add("totalsaleamount");
		e.getFieldKeys().add("totalrebateamount");
		e.getFieldKeys().add("entryentity.material");
		e.getFieldKeys().add("entryentity.repolicytarget");
		e.getFieldKeys().add("entryentity.consignqty");
		e.getFieldKeys().add("entryentity.saleamount");
		e.getFieldKeys().add("entryentity.rebateamount");
		e.getFieldKeys().add("entryentity.actualunitrebate");
		e.getFieldKeys().add("entryentity.taxrateid");
		e.getFieldKeys().add("entryentity.taxrate");
		e.getFieldKeys().add("entryentity.tax");
	}
	/**
	 * 操作事务结束后
	 * @param e 操作事务结束事件参数
	 */
	@Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] datas = e.getDataEntities();
        if (datas == null || datas.length <= 0) {
            return;
        }
        // Both precisions default to two decimal places and are replaced by the currency's
        // precisions when a bill has a currency.
        int priceprecision = 2;
        int amtprecision = 2;
        Set<Long> repolicyTargetIdSet = new HashSet<>(0);
        DynamicObject repolicytarget = null;
        for (DynamicObject data : datas) {
        	repolicytarget = data.getDynamicObject("rebatepolicytarget");
        	if(repolicytarget != null) {
				long repolicyTargetId = data.getLong("rebatepolicytarget_id");
				repolicyTargetIdSet.add(repolicyTargetId);
			}
        	DynamicObject rpprecurrency = data.getDynamicObject("rpprecurrency");
        	if(rpprecurrency != null) {
        		priceprecision = rpprecurrency.getInt("priceprecision");
        		amtprecision = rpprecurrency.getInt("amtprecision");
        	}
        	DynamicObjectCollection entryEntity = data.getDynamicObjectCollection("entryentity");
        	if(CollectionUtils.isEmpty(entryEntity)) {
        		continue;
        	}
        	BigDecimal consignqty = null;
        	BigDecimal saleamount = null;
        	BigDecimal rebateamount = null;
        	BigDecimal taxrate = null;
        	BigDecimal taxamount = null;
        	BigDecimal sumconsignqty = BigDecimal.ZERO;
        	BigDecimal sumsaleamount = BigDecimal.ZERO;
        	BigDecimal sumrebateamount = BigDecimal.ZERO;
        	// Caches tax rates by id, so each distinct tax rate is queried at most once per bill.
        	Map<Long, BigDecimal> taxRateMap = new HashMap<>(entryEntity.size());
        	for(DynamicObject entry : entryEntity) {
        		consignqty = entry.getBigDecimal("consignqty");
        		saleamount = entry.getBigDecimal("saleamount");
        		rebateamount = entry.getBigDecimal("rebateamount");
        		sumconsignqty = sumconsignqty.add(consignqty);
        		sumsaleamount = sumsaleamount.add(saleamount);
        		sumrebateamount = sumrebateamount.add(rebateamount);
        		repolicytarget = entry.getDynamicObject("repolicytarget");
        		if (repolicytarget != null) {
        			long repolicyTargetId = entry.getLong("repolicytarget_id");
     				repolicyTargetIdSet.add(repolicyTargetId);
     			}
        		// Lines with zero quantity are skipped to avoid dividing by zero, which leaves
        		// actualunitrebate unchanged. Example: a rebate of 100 over a quantity of 3 at
        		// precision 2 gives 33.33.
        		if(consignqty.compareTo(BigDecimal.ZERO) != 0) {
        			// 实际返利单价 = 返利金额/销量 
        			// 返利单价和税金精度取币别上的精度
        			entry.set("actualunitrebate", rebateamount.divide(consignqty, priceprecision, RoundingMode.HALF_UP));
        		}
        		DynamicObject entrytaxrate = entry.getDynamicObject("taxrateid");
        		DynamicObject material = entry.getDynamicObject("material");
        		// Tax is derived only when the line has no tax rate yet; a line that already has a
        		// rate keeps its taxrate and tax values.
        		if(material != null && entrytaxrate == null) {
        			DynamicObject materialtaxrate = material.getDynamicObject("taxrate");
        			// This is set even when the value is null, so the line stays without a rate
        			// when the material has none.
        			entry.set("taxrateid", materialtaxrate);
        			if(materialtaxrate != null) {
        				long taxrateid = DynamicObjectUtils.getPkValue(materialtaxrate);
        				taxrate = taxRateMap.get(taxrateid);
        				if(taxrate == null) {
        					// An id with no matching record yields zero, which makes the tax below
        					// zero.
        					taxrate = queryTaxrate(taxrateid);
        					taxRateMap.put(taxrateid, taxrate);
        				}
        				// ====税额===== = 返利金额*税率/(100+税率)
        				taxamount = rebateamount.multiply(taxrate).divide(taxrate.add(BigDecimal.valueOf(100)), amtprecision, RoundingMode.HALF_UP);
        				entry.set("taxrate", taxrate);
        				entry.set("tax", taxamount);
        			}
        		}
        	}
        	data.set("totalproconsignqty", sumconsignqty);
        	data.set("totalsaleamount", sumsaleamount);
        	data.set("totalrebateamount", sumrebateamount);
        }
        // Persists the totals and line values set above in one call, before the targets are
        // updated.
        SaveServiceHelper.update(datas);
        updateRebateTarget(repolicyTargetIdSet);
    } 
	
	private void updateRebateTarget(Set<Long> repolicyTargetIdSet) {
		if(repolicyTargetIdSet == null || repolicyTargetIdSet.size() == 0) {
			return;
		}
		QFilter filter = new QFilter("id", "in", repolicyTargetIdSet);
		// Only targets that are still false are loaded, so targets already marked are not
		// rewritten.
		filter.and("presettle", "=", Boolean.FALSE);
		DynamicObject[] rebateTargets = BusinessDataServiceHelper.load("occpic_rebatetarget", "presettle", filter.toArray());
		if(rebateTargets == null || rebateTargets.length <= 0) {
			return;
		}
		for (DynamicObject rebateTarget : rebateTargets) {
			rebateTarget.set("presettle", Boolean.TRUE);
		}
		SaveServiceHelper.update(rebateTargets);
	}
	
	private BigDecimal queryTaxrate(long taxrateid) {
		// Zero is returned when no tax rate record matches the id.
		BigDecimal taxrate = BigDecimal.ZERO;
		QFilter filter = new QFilter("id", "=", taxrateid);
		DynamicObject taxrateDo = QueryServiceHelper.queryOne("bd_taxrate", "taxrate", filter.toArray());
		if(taxrateDo != null) {
			taxrate = taxrateDo.getBigDecimal("taxrate");
		}
		return taxrate;
	}
}
