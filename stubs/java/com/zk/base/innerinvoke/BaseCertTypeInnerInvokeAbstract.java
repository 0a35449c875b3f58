// Stand-in for the platform's certificate type hook: each module tells whether it uses a certificate type.
package com.zk.base.innerinvoke;

public abstract class BaseCertTypeInnerInvokeAbstract {

	/** A map of module code -> Boolean: does the module use the certificate type certCode. */
	public abstract Object checkCertTypeUsed(Integer certCode);
}
