/*
 * Declares an empty public class that has no fields, constructors or methods.
 */
package vue.view;

public class MyGridView  {
}
