/*
 * Plain holder for the login details, ids, brand and rights that Helper.readPreferences fills in.
 */
package com.quarero.enterprisemobile;

import java.util.ArrayList;
import java.util.UUID;

public class Credentials {
    public String username;
    public String password;
    public UUID personId;
    public UUID businessId;
    public ArrayList<String> authorizedFunctions;
    public String brandId;
}
