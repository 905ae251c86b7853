package functions;

/**
 * Marks a function that takes several arguments.
 */
public interface MultiArgFunction {
}
