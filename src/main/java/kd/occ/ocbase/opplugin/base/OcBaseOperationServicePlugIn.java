package kd.occ.ocbase.opplugin.base;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/**
 * OCC 操作插件基类
 */
public class OcBaseOperationServicePlugIn extends AbstractOperationServicePlugIn {

}
