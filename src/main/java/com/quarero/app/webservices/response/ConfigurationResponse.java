/*
 * A serializable holder with public fields for a status code, a list of error messages and a list
 * of workstation configurations; none has an initializer, so each stays null or 0 until set.
 */
package com.quarero.app.webservices.response;

import com.quarero.app.entities.WorkstationConfiguration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConfigurationResponse implements Serializable{
    public List<String> ErrorMessages;
    public int Status;
    public ArrayList<WorkstationConfiguration> ConfigurationList;
}
