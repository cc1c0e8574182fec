/*
 * Mutable single-value box: a callee can set a value that the caller reads back after the call
 * returns, and toString prints "null" while the box is empty.
 */
package au.edu.mellaza.dsea.openradl;

// holder for parameters that are needed by-reference
public class RefParam<T> {

    T value;

    public RefParam(T outValue){
        this.value=outValue;
    }

    public T get(){
        return value;
    }

    public void set(T outValue) {
        this.value = outValue;
    }

    @Override
    public String toString() {
        return value == null ? "null" : value.toString();
    }

}
