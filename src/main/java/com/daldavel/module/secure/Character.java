/*
 * Keeps a char behind the inherited native handle. Set and Get pass that handle to native calls,
 * and every Number accessor and toString read through Get. An OutOfMemoryError or
 * NullPointerException from either native call is printed and swallowed, so Get then returns '\0'
 * and Set leaves the caller unaware.
 */
package com.daldavel.module.secure;

public class Character extends C2SModuleSecureVariable {
	private static final long serialVersionUID = 8762487600790346265L;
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
    
    public char Get() throws VerifyError{
        char ret='\0';
        try{
        	ret = (char)Get(handle);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    	return ret;
    }
    
    public void Set(char value){
    	try{
        	Set(handle,  value);
        }  catch( OutOfMemoryError e ){
        	e.printStackTrace();
        } catch( NullPointerException e ){
        	e.printStackTrace();
        }
    }

	
	private static native char Get(long memory); 
    private static native void Set(long memory,  char value);

}
