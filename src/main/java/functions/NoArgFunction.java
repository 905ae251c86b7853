/*
 * Declares a callable that takes no arguments and returns one Object.
 */
package functions;

public interface NoArgFunction {
    Object invoke();
}
