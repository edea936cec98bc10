package com.quasator.storyhighlightmaker.operate;

/**
 * One recorded edit. Each subclass sets operateType in its constructor; the helpers switch on it to
 * cast back, and set redoState so the listener applies the new (true) or old (false) side.
 */
public class BaseOperate {
    public int operateType;
    public boolean redoState;
}
