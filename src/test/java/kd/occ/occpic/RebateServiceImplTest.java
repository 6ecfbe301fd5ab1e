/*
 * Checks how RebateServiceImpl picks the account for a rebate record. A record goes to the account
 * whose source bill, bill id and source entry match it. A record for a line that has no account,
 * with auto-create off, fails and writes nothing. Auto-create records for one new line share a
 * single account that the call creates.
 */
package kd.occ.occpic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.occpic.mservice.RebateServiceImpl;

/** 返利账户池：取账户的次序 */
class RebateServiceImplTest extends OccTestSupport {

    private final RebateServiceImpl pool = new RebateServiceImpl();

    /**
     * Customer id and source entry id both take the line id, so a created account's customer can
     * be matched to its line; org, channel, type, currency, bill 7 and the amount of ten are the
     * same for every record.
     */
    private static AccountRecord record(long sourceEntryId, boolean autoCreate) {
        AccountRecord record = new AccountRecord();
        record.setOrgId(1L);
        record.setChannelId(2L);
        record.setCustomerId(sourceEntryId);
        record.setAccountType(4L);
        record.setCurrencyId(5L);
        record.setBillEntity("occpic_rebatestatement");
        record.setSourceBillId(7L);
        record.setSourceEntryId(sourceEntryId);
        record.setIsAutoCreateRebateAccount(autoCreate);
        record.setAmount(BigDecimal.TEN);
        return record;
    }

    @Test
    void postsToTheSourceLinesAccountAndCreatesOneOnlyForAutoCreateRecords() {
        DynamicObject lineAccount = account(baseData("bos_org"), null, null, null, null, "5");
        lineAccount.set("sourcebill", "occpic_rebatestatement");
        lineAccount.set("sourcebillid", 7L);
        lineAccount.set("sourceentryid", (Long) lineAccount.getPkValue());
        save(lineAccount);
        pool.batchUpdateRebateAccountList(List.of(record((Long) lineAccount.getPkValue(), false)));
        assertAccount("15/0/15", lineAccount.getPkValue());

        long newLine = (Long) baseData("line").getPkValue();
        KDBizException missing = assertThrows(KDBizException.class, () -> pool.batchUpdateRebateAccount(List.of(record(newLine, false))));
        assertTrue(missing.getMessage().contains("客户【" + newLine + "】"), missing.getMessage());
        assertEquals(0, loadBy("ocdbd_rebateaccount", "sourceentryid", newLine).length);

        // Two auto-create records for the same new line must give one account, not two, holding
        // both amounts (10 + 10 = 20), with its customer taken from the record.
        pool.batchUpdateRebateAccountList(List.of(record(newLine, true), record(newLine, true)));
        DynamicObject[] created = loadBy("ocdbd_rebateaccount", "sourceentryid", newLine);
        assertEquals(1, created.length);
        assertAccount("20/0/20", created[0].getPkValue());
        assertEquals(newLine, created[0].getLong("customer_id"));
    }
}
