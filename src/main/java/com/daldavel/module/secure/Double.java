/*
 * Keeps a double behind the inherited native handle. Set writes it and Get reads it through native
 * calls, and the Number accessors and toString all derive from Get. An OutOfMemoryError or
 * NullPointerException from the native side is printed and swallowed, so Get falls back to 0.0.
 */
package com.daldavel.module.secure;

public class Double extends C2SModuleSecureVariable {
	private static final long serialVersionUID = 3250616901082918442L;
	
	@Override
	public double doubleValue() {
        return this.Get();
    }
    @Override
	public float floatValue() {
        return (float)this.Get();
    }
    @Override
	public int intValue() {
        // This follows Java's narrowing cast: 2.9 gives 2, -2.9 gives -2, NaN gives 0, and values
        // beyond the int range clamp to its bounds.
        return (int)this.Get();
    }
    @Override
	public long longValue() {
        return (long)this.Get();
    }
    
    @Override
    public String toString() {
        return String.valueOf(this.Get());
    }
	
    public double Get() throws VerifyError{
        double ret=0;
        try{
        	ret = Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(double value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native double Get(long memory); 
    private static native void Set(long memory,  double value);

}
