/*
 * Keeps an int behind the inherited native handle. Set and Get pass that handle to native calls,
 * and the Number accessors and toString all go through Get. An OutOfMemoryError or
 * NullPointerException raised there is printed and swallowed, so Get returns 0.
 */
package com.daldavel.module.secure;

public class Integer extends C2SModuleSecureVariable {
	private static final long serialVersionUID = 8554131098834038459L;
	@Override
	public double doubleValue() {
		return this.Get();
    }
	@Override
    public float floatValue() {
		// A float keeps only 24 significant bits, so a stored 16777217 comes back as 16777216.0.
		return this.Get();
    }
	@Override
    public int intValue() {
        return this.Get();
    }
	@Override
    public long longValue() {
        return this.Get();
    }

    @Override
    public String toString() {
        return String.valueOf(this.Get());
    }
    
    public int Get() throws VerifyError{
        int ret=0;
        try{
        	ret = Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(int value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native int Get(long memory); 
    private static native void Set(long memory,  int value);

}
