/*
 * Reads role data auth and interface auth from the session store, under the role name plus
 * _data_auth or _interface_auth. Data auth is a JSON object keyed by the two names joined with a
 * dot, e.g. ORDER and LIST give ORDER.LIST, and each entry maps actions to rules. Interface auth
 * is a JSON array of paths or patterns. A missing key, a missing entry or text that is not JSON
 * gives null.
 */
package com.ai.sso.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RoleAuthTest {

	@Test
	public void roleAuthIsReadFromTheStore() {
		String role = "ROLE_" + System.nanoTime();
		SSOUserDataAuth data = new SSOUserDataAuth();
		// The role name is new, so nothing is stored yet and both reads give null.
		assertNull(data.getRoleAuthInfo(role, "ORDER", "LIST", "query"));
		assertNull(SSOUserInterfaceAuth.getInterfaceAuthInfo(role));

		LoginUserInfoManager.set(role + "_data_auth", "{\"ORDER.LIST\":{\"query\":\"TENANT_CODE='T001'\"}}");
		LoginUserInfoManager.set(role + "_interface_auth", "[\"/api/a\",\"^/api/b.*\"]");
		assertEquals("TENANT_CODE='T001'", data.getRoleAuthInfo(role, "ORDER", "LIST", "query"));
		assertNull(data.getRoleAuthInfo(role, "ORDER", "LIST", "modify"));
		assertNull(data.getRoleAuthInfo(role, "ORDER", "ITEM", "query"));
		// An empty second name looks up ORDER. with nothing after the dot, which has no entry.
		assertNull(data.getRoleAuthInfo(role, "ORDER", "", "query"));
		assertEquals("^/api/b.*", SSOUserInterfaceAuth.getInterfaceAuthInfo(role).getString(1));

		LoginUserInfoManager.set(role + "_interface_auth", "not json");
		// Text that cannot be parsed as JSON gives null rather than an exception.
		assertNull(SSOUserInterfaceAuth.getInterfaceAuthInfo(role));
		LoginUserInfoManager.del(role + "_data_auth");
		LoginUserInfoManager.del(role + "_interface_auth");
	}
}
