// Stand-in for the platform's reference to a group by its numeric id.
package com.torneno.type.refs;

public interface GroupRef extends Ref<Long> {
}
