/*
 * Answers order-relation questions by loading the ocdbd_orderrelation records whose sale channel
 * and order channel match the two given ids. isAuthRelation only checks that at least one record
 * exists. The saler and item checks scan those records' saler or item lines for the given id.
 * Every call loads from the data store again; nothing is cached between calls.
 */
package kd.occ.ocbase.common.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 订货关系校验中心：按销售渠道与订货渠道的订货关系（ocdbd_orderrelation）校验
 */
public class ValidateCenter {

    public static final String ORDER_RELATION = "ocdbd_orderrelation";

    /** 销售渠道和订货渠道是否存在订货关系 */
    public boolean isAuthRelation(Object ownerId, Object customerId) {
        return loadRelations(ownerId, customerId).length > 0;
    }

    /** 业务员是否属于该订货关系 */
    public boolean isLegalSaler(Object ownerId, Object customerId, Object salerId) {
        return isInRelation(ownerId, customerId, "salerentity", "saler", salerId);
    }

    /** 商品在该订货关系中是否可销 */
    public boolean isSaleControlItem(Object ownerId, Object customerId, Object itemId) {
        return isInRelation(ownerId, customerId, "itementity", "item", itemId);
    }

    private DynamicObject[] loadRelations(Object ownerId, Object customerId) {
        QFilter filter = new QFilter("salechannel", "=", ownerId);
        filter.and("orderchannel", "=", customerId);
        // The selected fields include the saler and item lines, so that both line scans in
        // isInRelation have data to read.
        return BusinessDataServiceHelper.load(ORDER_RELATION, "salechannel,orderchannel,salerentity.saler,itementity.item", filter.toArray());
    }

    private boolean isInRelation(Object ownerId, Object customerId, String entry, String field, Object id) {
        for (DynamicObject relation : loadRelations(ownerId, customerId)) {
            for (DynamicObject line : relation.getDynamicObjectCollection(entry)) {
                // id must be a Number and is compared as a long. Because a line without a
                // reference gives 0, an id of 0 matches such a line.
                if (DynamicObjectUtils.getPkValue(line, field) == ((Number) id).longValue()) {
                    return true;
                }
            }
        }
        // Also returns false when no relation matches, or when the matching relations have no
        // lines in that entry.
        return false;
    }
}
