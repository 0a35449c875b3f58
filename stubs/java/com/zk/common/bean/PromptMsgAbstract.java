// Stand-in for the platform's base of inner-invoke and resource hooks: no member is used.
package com.zk.common.bean;

public abstract class PromptMsgAbstract {
}
