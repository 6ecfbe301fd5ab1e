/*
 * Checks the target section of a rebate policy when it is saved or submitted; both operations run
 * the same checkBeforeSave pass over every entity in the batch. For each policy, the calscopetype
 * value decides which entries are checked: formulaentity for ALL, or the per-group
 * itemformulaentity rows for GROUP. Each policy then goes through three checks in order: the
 * entries must not be empty, baseline values must be filled for achievement-rate ladders, and the
 * min/max ladder bands must be filled and consistent. Failures are reported through
 * addErrorMessage against the offending entity, and no state is kept between calls.
 */
package kd.occ.occpic.opplugin.rebate.validators;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.occ.ocbase.business.handle.RebateHandle;
import kd.occ.ocbase.common.enums.occpic.CalScopeType;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.common.validator.BatchFastValidator;

/**
 * 返利政策-返利目标-校验器
 *
 */
public class RebateTargetValidator extends BatchFastValidator {

    @Override
    public void submit(ExtendedDataEntity[] datas) {
        this.checkBeforeSave(datas);
    }

    @Override
    public void save(ExtendedDataEntity[] datas) {
        this.checkBeforeSave(datas);
    }

    /**
     * 单据保存前条件校验
     *
     * @param datas
     */
    private void checkBeforeSave(ExtendedDataEntity[] datas) {
        // A null or empty batch is accepted without any error.
        if (datas == null || datas.length <= 0) {
            return;
        }
        for (ExtendedDataEntity data : datas) {
            DynamicObject policy = data.getDataEntity();
            String calScopeType = policy.getString("calscopetype");
            // A policy without a scope type skips every check below, including the non-empty entry
            // check.
            if (StringUtils.isEmpty(calScopeType)) {
                continue;
            }
            switch (CalScopeType.parse(calScopeType)) {
                // A null entity makes the baseline check read the header fields instead of entry
                // rows.
                case ALL:
                    // 返利标准
                    checkEntityNonEmpty(data, "formulaentity");
                    // 基线金额数量
                    checkMustInputForBaseline(data, null);
                    // 返利标准-最小值-最大值
                    checkMinMax(data, "formulaentity");
                    break;
                case GROUP:
                    // 商品返利标准
                    checkEntityNonEmpty(data, "itemformulaentity");
                    // 基线金额数量
                    checkMustInputForBaseline(data, "itemformulaentity");
                    // 商品返利标准-最小值-最大值
                    checkMinMax(data, "itemformulaentity");
                    break;
                // Any other scope type adds no error.
                default:
                    break;
            }
        }
    }

    /**
     * 返利依据为金额达成率时基线金额必填；返利依据为数量达成率时基线数量必填
     *
     * @param data
     * @param entity
     */
    private void checkMustInputForBaseline(ExtendedDataEntity data, String entity) {
        DynamicObject policy = data.getDataEntity();
        // Only the two achievement-rate ladder types require a baseline; every other ladder type
        // passes this check untouched.
        long ladderTypeId = DynamicObjectUtils.getDynamicObjectLPkValue(policy, "nladdertype");
        if (RebateHandle.isJinEDaChengLv(ladderTypeId)) {
            String message = "返利判断标准为金额达成率 ，基线金额必填.";
            // For entry checks, only "itemformulaentity" is recognised; any other entity name adds
            // no error.
            if (entity == null) {
                checkFieldMustInput(data, "baselineamount", message);
            } else if ("itemformulaentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "itemblamount", message);
            }
        } else if (RebateHandle.isShuLiangDaChengLv(ladderTypeId)) {
            String message = "返利判断标准为数量达成率，基线数量必填.";
            if (entity == null) {
                checkFieldMustInput(data, "baselineqty", message);
            } else if ("itemformulaentity".equals(entity)) {
                checkEntryFieldMustInput(data, entity, "itemblqty", message);
            }
        }
    }

    /**
     * 最小值-最大值校验：返利标准按单据整体校验，商品返利标准按分组校验
     *
     * @param data
     * @param entity
     */
    private void checkMinMax(ExtendedDataEntity data, String entity) {
        DynamicObjectCollection entryCol = data.getDataEntity().getDynamicObjectCollection(entity);
        // Formula rows form one ladder in their collection order. Item formula rows are split by
        // their "group" value, so each group is validated as its own independent ladder;
        // groupingBy keeps the original row order inside each group.
        if ("formulaentity".equals(entity)) {
            // 返利标准
            checkMinMax(data, entryCol.stream().collect(Collectors.toList()), entity);
        } else if ("itemformulaentity".equals(entity)) {
            // 商品返利标准
            Map<Object, List<DynamicObject>> entryMap = entryCol.stream()
                .collect(Collectors.groupingBy(r -> r.get("group")));
            for (Map.Entry<Object, List<DynamicObject>> entryList : entryMap.entrySet()) {
                checkMinMax(data, entryList.getValue(), entity);
            }
        }
    }

    private void checkMinMax(ExtendedDataEntity data, List<DynamicObject> entryList, String entity) {
        DynamicObject policy = data.getDataEntity();
        // The ladder type picks the min/max field pair: achievement rate first, then amount
        // ladder, then quantity ladder; any other type skips range checks.
        long ladderTypeId = DynamicObjectUtils.getDynamicObjectLPkValue(policy, "nladdertype");
        // 达成率-校验
        if (RebateHandle.isDaChengLv(ladderTypeId)) {
            if ("formulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minachive", "maxachive");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminachive", "itemmaxachive");
            }
        } else if (RebateHandle.isJinEJieTi(ladderTypeId)) {
            if ("formulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minamount", "maxamount");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminamount", "itemmaxamount");
            }
        } else if (RebateHandle.isShuLiangJieTi(ladderTypeId)) {
            if ("formulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "minqty", "maxqty");
            } else if ("itemformulaentity".equals(entity)) {
                checkMinMax(data, entryList, entity, "itemminqty", "itemmaxqty");
            }
        }
    }

    private void checkMinMax(ExtendedDataEntity data, List<DynamicObject> entryList, String entity, String minKey,
        String maxKey) {
        if (CollectionUtils.isEmpty(entryList)) {
            return;
        }
        // For a single-row ladder (maxi == 0), no band field is mandatory and only max > min is
        // checked.
        int maxi = entryList.size() - 1;
        for (int i = 0; i <= maxi; i++) {
            DynamicObject entry = entryList.get(i);
            // In a multi-row ladder the first band may leave its minimum open and the last band
            // its maximum open, so the first row needs only max, the last only min, and middle
            // rows both. Every non-first row is compared with the row before it: for bands [0–10],
            // [10–20], [20–], a second row starting at 8 fails because 8 < 10.
            if (maxi != 0) {
                // 首行
                if (i == 0) {
                    checkMinMaxMustInput(data, entry, entity, maxKey);
                } else if (i == maxi) {
                    // 末行
                    checkMinMaxMustInput(data, entry, entity, minKey);
                    // 每行的最小值必须大于等于上一行的最大值
                    checkNextMinLargeLastMax(data, entryList.get(i - 1), entry, entity, minKey, maxKey);
                } else {
                    // 其他行
                    checkMinMaxMustInput(data, entry, entity, minKey);
                    checkMinMaxMustInput(data, entry, entity, maxKey);
                    // 每行的最小值必须大于等于上一行的最大值
                    checkNextMinLargeLastMax(data, entryList.get(i - 1), entry, entity, minKey, maxKey);
                }
            }
            // 每行的最大值必须大于最小值
            checkMaxLargeMin(data, entry, entity, minKey, maxKey);
        }
    }

    /**
     * 每行的最小值，必须大于等于上一行的最大值
     *
     * @param data
     * @param lastEntry
     * @param nextEntry
     * @param entity
     * @param minKey
     * @param maxKey
     */
    private void checkNextMinLargeLastMax(ExtendedDataEntity data, DynamicObject lastEntry, DynamicObject nextEntry,
        String entity, String minKey, String maxKey) {
        BigDecimal lastMax = lastEntry.getBigDecimal(maxKey);
        BigDecimal nextMin = nextEntry.getBigDecimal(minKey);
        // A missing or zero boundary on either side skips the comparison, matching
        // checkMinMaxMustInput, which treats zero as not filled.
        if ((lastMax == null) || (nextMin == null)) {
            return;
        }
        if ((BigDecimal.ZERO.compareTo(lastMax) == 0) || (BigDecimal.ZERO.compareTo(nextMin) == 0)) {
            return;
        }
        // Equality passes, so adjacent bands may share a boundary, e.g. previous max 10 and next
        // min 10.
        if (nextMin.compareTo(lastMax) < 0) {
            addErrorMessage(data, buildCheckNextMinLargeLastMaxMessage(entity, minKey, maxKey, lastEntry.getInt("seq"),
                nextEntry.getInt("seq")));
        }
    }

    private void checkMaxLargeMin(ExtendedDataEntity data, DynamicObject entry, String entity, String minKey,
        String maxKey) {
        BigDecimal max = entry.getBigDecimal(maxKey);
        BigDecimal min = entry.getBigDecimal(minKey);
        if ((max == null) || (min == null)) {
            return;
        }
        if ((BigDecimal.ZERO.compareTo(max) == 0) || (BigDecimal.ZERO.compareTo(min) == 0)) {
            return;
        }
        // Equal values fail: min 10 / max 10 is an error, min 10 / max 20 passes; a zero on either
        // side was already skipped above, so min 0 / max 5 is never compared.
        if (min.compareTo(max) >= 0) {
            addErrorMessage(data, buildCheckMaxLargeMinMessage(entity, minKey, maxKey, entry.getInt("seq")));
        }
    }

    private String buildCheckMaxLargeMinMessage(String entity, String minKey, String maxKey, int seq) {
        // The message names the entry by its label and the row by its seq value, with the minimum
        // field first and the maximum field second.
        return String.format("%1$s第%2$s行%3$s必须小于%4$s。", getNameByKey(entity), seq, getNameByKey(minKey),
            getNameByKey(maxKey));
    }

    private String buildCheckNextMinLargeLastMaxMessage(String entity, String minKey, String maxKey, int lastSeq,
        int nextSeq) {
        // The later row's seq and minimum label come before the earlier row's seq and maximum
        // label.
        return String.format("%1$s第%2$s行%3$s必须大于等于第%4$s行%5$s。", getNameByKey(entity), nextSeq, getNameByKey(minKey),
            lastSeq, getNameByKey(maxKey));
    }

    private void checkMinMaxMustInput(ExtendedDataEntity data, DynamicObject entry, String entity, String fieldKey) {
        // Zero counts the same as blank, so a band boundary can never be entered as 0.
        if ((entry.getBigDecimal(fieldKey) == null)
            || (BigDecimal.ZERO.compareTo(entry.getBigDecimal(fieldKey)) == 0)) {
            addErrorMessage(data, buildCheckMinMustInputMaxMessage(entity, fieldKey, entry.getInt("seq")));
        }
    }

    private String buildCheckMinMustInputMaxMessage(String entity, String fieldKey, int seq) {
        return String.format("%1$s第%2$s行%3$s必填。", getNameByKey(entity), seq, getNameByKey(fieldKey));
    }

    private String getNameByKey(String key) {
        // Unknown keys yield an empty label. Header and item variants of the same boundary share
        // one label.
        String name = "";
        switch (key) {
            case "itemclassentity":
                name = "返利商品";
                break;
            case "formulaentity":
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
            default:
                break;
        }
        return name;
    }

    /**
     * 信息主体-字段必填-校验
     *
     * @param data
     * @param fieldKey
     * @param message
     */
    private void checkFieldMustInput(ExtendedDataEntity data, String fieldKey, String message) {
        DynamicObject policy = data.getDataEntity();
        // Zero is treated as not filled, so a baseline of 0 is rejected.
        if ((policy.getBigDecimal(fieldKey) == null)
            || (BigDecimal.ZERO.compareTo(policy.getBigDecimal(fieldKey)) == 0)) {
            addErrorMessage(data, message);
        }
    }

    /**
     * 分录信息-字段必填-校验
     *
     * @param data
     * @param entity
     * @param fieldKey
     * @param message
     */
    private void checkEntryFieldMustInput(ExtendedDataEntity data, String entity, String fieldKey, String message) {
        DynamicObject policy = data.getDataEntity();
        // At most one error is reported per entity: the loop stops at the first row with a blank
        // or zero value.
        for (DynamicObject entry : policy.getDynamicObjectCollection(entity)) {
            if ((entry.getBigDecimal(fieldKey) == null)
                || (BigDecimal.ZERO.compareTo(entry.getBigDecimal(fieldKey)) == 0)) {
                addErrorMessage(data, message);
                break;
            }
        }
    }

    /**
     * 分录非空校验
     *
     * @param data
     * @param entity
     */
    private void checkEntityNonEmpty(ExtendedDataEntity data, String entity) {
        // Only the number of rows is checked here; row contents are validated by the later checks.
        if (CollectionUtils.isEmpty(data.getDataEntity().getDynamicObjectCollection(entity))) {
            addErrorMessage(data, String.format("政策目标分录-%1$s必填(不允许为空).", getNameByKey(entity)));
        }
    }
}
