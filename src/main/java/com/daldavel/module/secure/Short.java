/*
 * Keeps a short behind the inherited native handle. Set and Get pass that handle to native calls,
 * and the Number accessors and toString all widen what Get returns. An OutOfMemoryError or
 * NullPointerException thrown natively is printed and swallowed, so Get yields 0.
 */
package com.daldavel.module.secure;

public class Short extends C2SModuleSecureVariable {
	private static final long serialVersionUID = 6635063632467757302L;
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
        // Widening sign-extends, so a stored -1 gives -1, not 65535.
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
    
    public short Get() throws VerifyError{
        short ret=0;
        try{
        	ret = Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(short value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native short Get(long memory); 
    private static native void Set(long memory,  short value);

}
