/*
 * Response body pairing the member list with its custom field mappings.
 */
package com.tordeno.android.golfer.directory.data;

import java.util.List;

public class MemberDirectory {
    public List<Member> raw;
    public List<CustomFieldMapping> map;
}
