/*
 * Gives each number wrapper a long handle from native Create at construction; Release passes it to
 * native Release once and then zeroes it.
 */
package com.daldavel.module.secure;

public abstract class C2SModuleSecureVariable  extends Number{

    private static final long serialVersionUID = 2190881333969764929L;
	public long handle;
    
	public C2SModuleSecureVariable(){
        this.handle = Create();
    }

    public void Release() {
	    if (0 != handle) {
		Release(handle);
		handle = 0;
	    }
	}

    private static native long Create();
    private static native void Release(long memory);
}
