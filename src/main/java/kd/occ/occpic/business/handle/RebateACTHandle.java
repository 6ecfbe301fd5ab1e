/*
 * Turns a rebate bill into detail records: one rebate detail or one advance detail for each line
 * of the bill's detail entry, all saved in one batch call. Both paths share newDetail, which
 * copies the header's owner, customer, currency, account type, settlement type and bill number,
 * plus the line amount and the bill and line ids as the source link. The rebate path also copies
 * the line's date range; the advance path copies the line's sequence number.
 */
package kd.occ.occpic.business.handle;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 返利单生成返利明细、垫资明细
 */
public class RebateACTHandle {

    /** 返利明细 */
    public static final String REBATE_DETAIL = "occpic_rebatedetail";
    /** 垫资明细 */
    public static final String ADVANCE_DETAIL = "occpic_advancedetail";

    /** 返利单每行分录生成一行返利明细 */
    public void rebateBill2RebateACT(DynamicObject bill) {
        List<DynamicObject> details = new ArrayList<>();
        for (DynamicObject entry : bill.getDynamicObjectCollection("detail")) {
            DynamicObject detail = newDetail(REBATE_DETAIL, bill, entry);
            detail.set("fromdate", entry.getDate("fromdate"));
            detail.set("todate", entry.getDate("todate"));
            details.add(detail);
        }
        // A bill with no detail lines reaches this call with an empty array.
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
    }

    /** 返利单每行分录生成一行垫资明细 */
    public void rebateBill2AdvanceACT(DynamicObject bill) {
        List<DynamicObject> details = new ArrayList<>();
        for (DynamicObject entry : bill.getDynamicObjectCollection("detail")) {
            DynamicObject detail = newDetail(ADVANCE_DETAIL, bill, entry);
            detail.set("seq", entry.getInt("seq"));
            details.add(detail);
        }
        SaveServiceHelper.save(details.toArray(new DynamicObject[0]));
    }

    private DynamicObject newDetail(String entity, DynamicObject bill, DynamicObject entry) {
        DynamicObject detail = BusinessDataServiceHelper.newDynamicObject(entity);
        // These values come from the bill header, not the line, so all details of one bill share
        // the same owner, customer, currency and account type.
        detail.set("owner", bill.getDynamicObject("owner"));
        detail.set("customer", bill.getDynamicObject("customer"));
        detail.set("currency", bill.getDynamicObject("currency"));
        detail.set("accounttype", bill.getDynamicObject("accounttype"));
        // Read and written as a string under this exact key on both entities.
        detail.set("settmenttype", bill.getString("settmenttype"));
        detail.set("amount", entry.getBigDecimal("amount"));
        detail.set("sourcebillno", bill.getString("billno"));
        // Ids are read through DynamicObjectUtils, so a bill or line that has no primary key yet
        // gives 0 as its source id instead of throwing.
        detail.set("sourcebillid", DynamicObjectUtils.getPkValue(bill));
        detail.set("sourceentryid", DynamicObjectUtils.getPkValue(entry));
        return detail;
    }
}
