// Stand-in for the platform's business-system service contract: injected by the pers module, no member called.
package com.zk.auth.biz;

public interface IAuthSystemBiz {
}
