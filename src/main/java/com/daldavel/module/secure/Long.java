/*
 * Keeps a long behind the inherited native handle. Set and Get pass that handle to native calls,
 * and every Number accessor and toString read through Get. An OutOfMemoryError or
 * NullPointerException from the native call is printed and swallowed, leaving Get to return 0.
 */
package com.daldavel.module.secure;

public class Long extends C2SModuleSecureVariable {
	private static final long serialVersionUID = -1908336266076104626L;
	@Override
	public double doubleValue() {
		return this.Get();
    }
	@Override
    public float floatValue() {
		return this.Get();
    }
	@Override
    public int intValue() {
        // The int cast keeps only the low 32 bits, so 4294967297L gives 1 and 4294967295L gives
        // -1.
        return (int)this.Get();
    }
	@Override
    public long longValue() {
        return this.Get();
    }

    @Override
    public String toString() {
        return String.valueOf(this.Get());
    }
    
    public long Get() throws VerifyError{
        long ret=0;
        try{
        	ret = Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(long value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native long Get(long memory); 
    private static native void Set(long memory,  long value);

}
