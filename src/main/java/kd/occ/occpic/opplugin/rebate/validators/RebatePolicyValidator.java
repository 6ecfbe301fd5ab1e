/*
 * Validates rebate policy documents for save, submit, unaudit and the "disablepolicy" operation,
 * reporting problems through the base validator's message methods. Save and submit share
 * checkBeforeSave, which picks an entry collection by calculation scope type and checks that it is
 * non-empty, that baseline fields required by the ladder type are filled, and that min/max ladder
 * rows are filled and ordered. Unaudit loads the occpic_rebatetarget records linked through their
 * "policy" field and, where all of a policy's targets qualify, runs unaudit and then delete on
 * them before allowing the policy's own unaudit.
 */
package kd.occ.occpic.opplugin.rebate.validators;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.occ.ocbase.business.handle.RebateHandle;
import kd.occ.ocbase.common.enums.occpic.CalScopeType;
import kd.occ.ocbase.common.enums.occpic.CalculateStatus;
import kd.occ.ocbase.common.status.Status;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.util.F7Utils;
import kd.occ.ocbase.common.validator.BatchFastValidator;

public class RebatePolicyValidator extends BatchFastValidator {
    @Override
    public void otherOP(String opKey, ExtendedDataEntity[] datas) {
        // Only "disablepolicy" is handled here; any other operation key adds no messages.
        if ("disablepolicy".equalsIgnoreCase(opKey)) {
            for (ExtendedDataEntity data : datas) {
                DynamicObject dataEntity = data.getDataEntity();
                // Status A or B is rejected with a message that the bill is not audited, and D is
                // rejected as already disabled; any other status passes without a message.
                if (!"A".equalsIgnoreCase(dataEntity.getString("billstatus")) &&
                        !"B".equalsIgnoreCase(dataEntity.getString("billstatus"))) {
                    if ("D".equalsIgnoreCase(dataEntity.getString("billstatus"))) {
                        this.addMessage(data,
                                String.format(ResManager.loadKDString("编号%1$s的单据状态已为“失效”。", "UnableRebatePolicyValidator_1", "occ-occpic-opplugin"),
                                        dataEntity.getString("billno")),
                                ErrorLevel.Error);
                    }
                } else {
                    this.addMessage(data,
                            String.format(ResManager.loadKDString("编号%1$s的单据状态不为“审核”，不允许失效。", "UnableRebatePolicyValidator_0", "occ-occpic-opplugin"),
                                    dataEntity.getString("billno")),
                            ErrorLevel.Error);
                }
            }
        }
    }

    @Override
    public void submit(ExtendedDataEntity[] datas) {
        checkBeforeSave(datas);
    }

    @Override
    public void save(ExtendedDataEntity[] datas) {
        checkBeforeSave(datas);
    }

    @Override
    public void unaudit(ExtendedDataEntity[] datas) {
        // A null or empty batch returns before any query, so no targets are loaded or changed.
        if (datas == null || datas.length <= 0) {
            return;
        }
        // 查询返利政策关联下游单据
        List<Object> policyIdList = Arrays.stream(datas).map(r -> r.getDataEntity().getPkValue()).collect(Collectors.toList());
        QFilter qFilter = new QFilter("policy", "in", policyIdList);
        DynamicObject[] targetArray = BusinessDataServiceHelper.load("occpic_rebatetarget",
                F7Utils.getSelectCols(new String[]{"id", "policy", "presettle", "billstatus", "calculatestatus"}),
                qFilter.toArray());
        Map<Object, List<DynamicObject>> policy2TargetMap = Arrays.stream(targetArray)
                .collect(Collectors.groupingBy(r -> r.getDynamicObject("policy").getPkValue()));
        // 已审核、非预结算且未开始计算的下游单据可反审核并删除
        List<Object> targetIdList = new ArrayList<>(200);
        for (ExtendedDataEntity data : datas) {
            DynamicObject policy = data.getDataEntity();
            Object policyId = policy.getPkValue();
            // A policy with no target rows has no entry in the grouped map and passes unchecked.
            List<DynamicObject> targetList = policy2TargetMap.get(policyId);
            if (CollectionUtils.isEmpty(targetList)) {
                continue;
            }
            boolean isCanUnaudit = true;
            // A single blocking target stops the whole policy: every target must be audited, not
            // presettled and in the not-yet-calculated state. If any one fails, none of that
            // policy's targets are added to the cascade list.
            for (DynamicObject target : targetList) {
                if (!Status.AUDITED.toString().equals(target.getString("billstatus"))
                        || target.getBoolean("presettle")
                        || !CalculateStatus.WEIKAISHIJISUAN.toString().equals(target.getString("calculatestatus"))) {
                    isCanUnaudit = false;
                    break;
                }
            }
            if (isCanUnaudit) {
                targetIdList.addAll(targetList.stream().map(r -> r.getPkValue()).collect(Collectors.toList()));
            } else {
                this.addFatalErrorMessage(data, "存在下游单据，不能反审核。");
            }
        }
        // The cascade runs only if some policy qualified. Delete is sent only the ids that unaudit
        // reported as successful, so a target that failed to unaudit is never deleted.
        if (!CollectionUtils.isEmpty(targetIdList)) {
            OperateOption option = CommonUtils.getOperateOption();
            OperationResult unauditResult = OperationServiceHelper.executeOperate("unaudit", "occpic_rebatetarget", targetIdList.toArray(), option);
            List<Object> deletedIdList = new ArrayList<>(targetIdList.size());
            if (!CollectionUtils.isEmpty(unauditResult.getSuccessPkIds())) {
                deletedIdList.addAll(OperationServiceHelper.executeOperate("delete", "occpic_rebatetarget", unauditResult.getSuccessPkIds().toArray(), option).getSuccessPkIds());
            }
            // 下游单据反审核或删除失败的，政策不能反审核
            for (ExtendedDataEntity data : datas) {
                List<DynamicObject> targetList = policy2TargetMap.get(data.getDataEntity().getPkValue());
                if (targetList != null && targetList.stream().anyMatch(r -> targetIdList.contains(r.getPkValue()) && !deletedIdList.contains(r.getPkValue()))) {
                    this.addFatalErrorMessage(data, "存在下游单据，不能反审核。");
                }
            }
        }
    }

    private void checkBeforeSave(ExtendedDataEntity[] datas) {
        if (datas == null || datas.length <= 0) {
            return;
        }
        // Each policy is checked independently, and several messages can be added for one policy.
        for (ExtendedDataEntity data : datas) {
            DynamicObject policy = data.getDataEntity();
            String calScopeType = policy.getString("calscopetype");
            // An empty scope type skips all checks. A scope type that is neither ALL nor GROUP
            // matches no case and is not checked either.
            if (StringUtils.isNotEmpty(calScopeType)) {
                switch (CalScopeType.parse(calScopeType)) {
                    case ALL:
                        // For ALL, non-emptiness and ladder ordering are checked on "entryentity",
                        // but the baseline fields are checked on "incomecusentity".
                        checkEntityNonEmpty(data, "entryentity");
                        checkMustInputForBaseline(data, "incomecusentity");
                        checkMinMax(data, "entryentity");
                        break;
                    case GROUP:
                        checkEntityNonEmpty(data, "itemformulaentity");
                        checkMustInputForBaseline(data, "itemformulaentity");
                        checkMinMax(data, "itemformulaentity");
                        break;
                }
            }
        }
    }

    private void checkMustInputForBaseline(ExtendedDataEntity data, String entity) {
        DynamicObject policy = data.getDataEntity();
        // The ladder type decides which baseline field must be filled. A ladder type that is
        // neither the amount-rate nor the quantity-rate kind requires no baseline.
        long ladderTypeId = DynamicObjectUtils.getDynamicObjectLPkValue(policy, "nladdertype");
        if (RebateHandle.isJinEDaChengLv(ladderTypeId)) {
            String message = "返利判断标准为金额达成率 ，基线金额必填.";
            // Any entity name other than these two matches no branch here and is silently left
            // unchecked.
            if ("incomecusentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "blamount", message);
            } else if ("itemformulaentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "itemblamount", message);
            }
        } else if (RebateHandle.isShuLiangDaChengLv(ladderTypeId)) {
            String message = "返利判断标准为数量达成率，基线数量必填.";
            if ("incomecusentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "blqty", message);
            } else if ("itemformulaentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "itemblqty", message);
            }
        }
    }


    private void checkMinMax(ExtendedDataEntity data, String entity) {
        DynamicObjectCollection entryCol = data.getDataEntity().getDynamicObjectCollection(entity);
        // Standard rows form one ladder. Item formula rows are split by their "group" value so
        // each group is checked as its own ladder.
        if ("entryentity".equals(entity)) {
            checkMinMax(data, entryCol.stream().collect(Collectors.toList()), entity);
        } else if ("itemformulaentity".equals(entity)) {
            // groupingBy keeps the collection's row order inside each group list, so neighbour
            // checks compare rows in the order they appear. Groups themselves are visited in no
            // fixed order.
            Map<Object, List<DynamicObject>> entryMap = entryCol.stream().collect(Collectors.groupingBy(r -> r.get("group")));
            for (Map.Entry<Object, List<DynamicObject>> entryList : entryMap.entrySet()) {
                checkMinMax(data, entryList.getValue(), entity);
            }
        }
    }

    private void checkMinMax(ExtendedDataEntity data, List<DynamicObject> entryList, String entity) {
        DynamicObject policy = data.getDataEntity();
        long ladderTypeId = DynamicObjectUtils.getDynamicObjectLPkValue(policy, "nladdertype");
        // The ladder type picks which min/max field pair is compared; for any other ladder type no
        // ordering check runs.
        if (RebateHandle.isDaChengLv(ladderTypeId)) {
            if ("entryentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minachive", "maxachive");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminachive", "itemmaxachive");
            }
        } else if (RebateHandle.isJinEJieTi(ladderTypeId)) {
            if ("entryentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minamount", "maxamount");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminamount", "itemmaxamount");
            }
        } else if (RebateHandle.isShuLiangJieTi(ladderTypeId)) {
            if ("entryentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minqty", "maxqty");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminqty", "itemmaxqty");
            }
        }
    }

    private void checkMinMax(ExtendedDataEntity data, List<DynamicObject> entryList, String entity, String minKey, String maxKey) {
        if (CollectionUtils.isEmpty(entryList)) {
            return;
        }
        // A ladder is open at both ends. With several rows, the first row needs only a max, the
        // last row needs only a min, and middle rows need both. Each row after the first must
        // start at or above the previous row's max. Example with rows 0–100, 90–200, 200–0: row 2
        // fails because 90 < 100, and row 3 needs only its min of 200.
        int maxi = entryList.size() - 1;
        for (int i = 0; i <= maxi; i++) {
            DynamicObject entry = entryList.get(i);
            // With a single row, neither bound is required and only the min < max check below
            // applies.
            if (maxi != 0) {
                if (i == 0) {
                    checkMinMaxMustInput(data, entry, entity, maxKey);
                } else if (i == maxi) {
                    checkMinMaxMustInput(data, entry, entity, minKey);
                    checkNextMinLargeLastMax(data, entryList.get(i - 1), entry, entity, minKey, maxKey);
                } else {
                    checkMinMaxMustInput(data, entry, entity, minKey);
                    checkMinMaxMustInput(data, entry, entity, maxKey);
                    checkNextMinLargeLastMax(data, entryList.get(i - 1), entry, entity, minKey, maxKey);
                }
            }
            // Applied to every row, including the open first and last rows, where the missing
            // bound makes the check a no-op.
            checkMaxLargeMin(data, entry, entity, minKey, maxKey);
        }
    }

    private void checkNextMinLargeLastMax(ExtendedDataEntity data, DynamicObject lastEntry, DynamicObject nextEntry, String entity, String minKey, String maxKey) {
        BigDecimal lastMax = lastEntry.getBigDecimal(maxKey);
        BigDecimal nextMin = nextEntry.getBigDecimal(minKey);
        // A null or zero on either side counts as unset and skips the check, so only two filled
        // bounds are compared. Equal values pass, which lets a row begin exactly where the
        // previous one ended.
        if (lastMax != null && nextMin != null
                && BigDecimal.ZERO.compareTo(lastMax) != 0
                && BigDecimal.ZERO.compareTo(nextMin) != 0
                && nextMin.compareTo(lastMax) < 0) {
            addErrorMessage(data, buildCheckNextMinLargeLastMaxMessage(entity, minKey, maxKey, lastEntry.getInt("seq"), nextEntry.getInt("seq")));
        }
    }

    private void checkMaxLargeMin(ExtendedDataEntity data, DynamicObject entry, String entity, String minKey, String maxKey) {
        BigDecimal max = entry.getBigDecimal(maxKey);
        BigDecimal min = entry.getBigDecimal(minKey);
        // Zero or null counts as unset here too. Unlike the neighbour check, min equal to max is
        // an error, so a row must span a positive range.
        if (max != null && min != null && BigDecimal.ZERO.compareTo(max) != 0
                && BigDecimal.ZERO.compareTo(min) != 0
                && min.compareTo(max) >= 0) {
            addErrorMessage(data, buildCheckMaxLargeMinMessage(entity, minKey, maxKey, entry.getInt("seq")));
        }
    }

    private String buildCheckMaxLargeMinMessage(String entity, String minKey, String maxKey, int seq) {
        // Row numbers come from each entry's "seq" value, not its position in the list, so
        // messages match the row numbers the user sees.
        return String.format("%1$s第%2$s行%3$s必须小于%4$s。", getNameByKey(entity), seq, getNameByKey(minKey), getNameByKey(maxKey));
    }

    private String buildCheckNextMinLargeLastMaxMessage(String entity, String minKey, String maxKey, int lastSeq, int nextSeq) {
        return String.format("%1$s第%2$s行%3$s必须大于等于第%4$s行%5$s。", getNameByKey(entity), nextSeq, getNameByKey(minKey), lastSeq, getNameByKey(maxKey));
    }

    private void checkMinMaxMustInput(ExtendedDataEntity data, DynamicObject entry, String entity, String fieldKey) {
        // Zero is treated the same as empty, so a bound of exactly 0 cannot be entered on a row
        // where that bound is required.
        if (entry.getBigDecimal(fieldKey) == null
                || BigDecimal.ZERO.compareTo(entry.getBigDecimal(fieldKey)) == 0) {
            this.addErrorMessage(data, buildCheckMinMustInputMaxMessage(entity, fieldKey, entry.getInt("seq")));
        }
    }

    private String buildCheckMinMustInputMaxMessage(String entity, String fieldKey, int seq) {
        return String.format("%1$s第%2$s行%3$s必填。", getNameByKey(entity), seq, getNameByKey(fieldKey));
    }

    /**
     * Maps entity and field keys to display names for messages. The item-prefixed field keys share
     * names with the standard ones, and an unknown key yields an empty string.
     */
    private String getNameByKey(String key) {
        String name = "";
        switch (key) {
            case "incomecusentity":
                name = "返利对象";
                break;
            case "itemclassentity":
                name = "返利商品";
                break;
            case "entryentity":
                name = "返利标准";
                break;
            case "itemformulaentity":
                name = "商品返利标准";
                break;
            case "minachive":
            case "itemminachive":
                name = "达成率最小值";
                break;
            case "maxachive":
            case "itemmaxachive":
                name = "达成率最大值";
                break;
            case "minamount":
            case "itemminamount":
                name = "金额最小值";
                break;
            case "maxamount":
            case "itemmaxamount":
                name = "金额最大值";
                break;
            case "minqty":
            case "itemminqty":
                name = "数量最小值";
                break;
            case "maxqty":
            case "itemmaxqty":
                name = "数量最大值";
                break;
        }
        return name;
    }

    private void checkEntryFieldMustInput(ExtendedDataEntity data, String entity, String fieldKey, String message) {
        DynamicObject policy = data.getDataEntity();
        // Stops at the first empty or zero row, so a policy gets at most one baseline message per
        // entity, whatever the number of bad rows.
        for (DynamicObject entry : policy.getDynamicObjectCollection(entity)) {
            if (entry.getBigDecimal(fieldKey) == null
                    || BigDecimal.ZERO.compareTo(entry.getBigDecimal(fieldKey)) == 0) {
                addErrorMessage(data, message);
                break;
            }
        }
    }

    private void checkEntityNonEmpty(ExtendedDataEntity data, String entity) {
        // Reports an empty collection once per policy, using the entity's display name in the
        // message.
        if (CollectionUtils.isEmpty(data.getDataEntity().getDynamicObjectCollection(entity))) {
            this.addErrorMessage(data, String.format("返利政策分录-%1$s必填(不允许为空).", getNameByKey(entity)));
        }
    }
}
