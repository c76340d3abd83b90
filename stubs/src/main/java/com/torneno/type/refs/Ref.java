// Stand-in for the platform's reference to a stored object by its id.
package com.torneno.type.refs;

public interface Ref<I> {
  I getId();
}
