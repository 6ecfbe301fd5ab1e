/*
 * Operation plug-in with no overrides; all of its behaviour comes from
 * OcBaseOperationServicePlugIn.
 */
package kd.occ.occpic.opplugin.rebate.rebatebill;

import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class RebateBill2Out extends OcBaseOperationServicePlugIn {

}
