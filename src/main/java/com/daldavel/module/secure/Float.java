/*
 * Keeps a float behind the inherited native handle. Set and Get pass that handle to native calls,
 * and every Number accessor and toString read through Get. If the native call throws
 * OutOfMemoryError or NullPointerException, the error is printed and Get returns 0.0f instead.
 */
package com.daldavel.module.secure;

public class Float extends C2SModuleSecureVariable {
	private static final long serialVersionUID = 3870681595267011883L;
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
        // The cast truncates toward zero, so 7.8f gives 7. NaN gives 0, and out-of-range values
        // clamp to Integer.MIN_VALUE or MAX_VALUE.
        return (int) this.Get();
    }
    @Override
	public long longValue() {
        return (long)this.Get();
    }
    
    @Override
    public String toString() {
        return String.valueOf(this.Get());
    }

    public float Get() throws VerifyError{
        float ret=0;
        try{
        	ret = Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(float value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native float Get(long memory); 
    private static native void Set(long memory,  float value);

}
