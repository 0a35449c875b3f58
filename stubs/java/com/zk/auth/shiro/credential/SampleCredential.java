// Stand-in for the platform's plain credential: a password kept as it is stored.
package com.zk.auth.shiro.credential;

public class SampleCredential extends AbstractCredential {
}
