/*
 * Holds the data entered at sign-up: industry, first and last name, email, password and its
 * confirmation, business member type, and a list of app names. The constructor sets every field at
 * once; setters allow later changes. getAppsNamesString flattens the app list into one
 * comma-separated value, or null when there is nothing to send.
 */
package com.velteza.routeoptimizer.lib.service.requestdata;

import java.util.ArrayList;

public class RegistrationRequestData implements AbstractRequestData
{
    private static final long serialVersionUID = -743198170505238487L;

    private String industry;

    private String strFirstName;
    private String strLastName;
    private String strEmail;
    private String strPass;
    private String strPassConf;

    private String businessMemberType;

    private ArrayList<String> appsNames;

    /**
     * Stores each argument as given, including the appsNames list reference, so changes the caller
     * makes to that list after construction appear here.
     */
    public RegistrationRequestData( String industry, String strFirstName, String strLastName, String strEmail, String strPass, String strPassConf, String businessMemberType, ArrayList<String> appsNames )
    {
        this.industry = industry;
        this.strFirstName = strFirstName;
        this.strLastName = strLastName;
        this.strEmail = strEmail;
        this.strPass = strPass;
        this.strPassConf = strPassConf;
        this.businessMemberType = businessMemberType;
        this.appsNames = appsNames;
    }

    public String getIndustry()
    {
        return industry;
    }

    public void setIndustry( String industry )
    {
        this.industry = industry;
    }

    public String getStrFirstName()
    {
        return strFirstName;
    }

    public void setStrFirstName( String strFirstName )
    {
        this.strFirstName = strFirstName;
    }

    public String getStrLastName()
    {
        return strLastName;
    }

    public void setStrLastName( String strLastName )
    {
        this.strLastName = strLastName;
    }

    public String getStrEmail()
    {
        return strEmail;
    }

    public void setStrEmail( String strEmail )
    {
        this.strEmail = strEmail;
    }

    public String getStrPass()
    {
        return strPass;
    }

    public void setStrPass( String strPass )
    {
        this.strPass = strPass;
    }

    public String getStrPassConf()
    {
        return strPassConf;
    }

    public void setStrPassConf( String strPassConf )
    {
        this.strPassConf = strPassConf;
    }

    public String getBusinessMemberType()
    {
        return businessMemberType;
    }

    public void setBusinessMemberType( String businessMemberType )
    {
        this.businessMemberType = businessMemberType;
    }

    public ArrayList<String> getAppsNames()
    {
        return appsNames;
    }

    public void setAppsNames( ArrayList<String> appsNames )
    {
        this.appsNames = appsNames;
    }

    /**
     * Returns null, not an empty string, when appsNames is null or empty. Otherwise it joins the
     * elements in list order; ["a", "b", "c"] becomes "a,b,c". A null element is appended as the
     * text "null".
     */
    public String getAppsNamesString()
    {
        String apps = null;
        if ( appsNames != null && ! appsNames.isEmpty() )
        {
            StringBuilder appsStringBuilder = new StringBuilder();
            for ( int i = 0; i < appsNames.size(); i ++ )
            {
                appsStringBuilder.append( appsNames.get( i ) );

                // Adds a comma only after elements that are not last, so there is no trailing
                // separator; a one-element list ["a"] gives just "a".
                if ( i < appsNames.size() - 1 )
                    appsStringBuilder.append( "," );
            }

            apps = appsStringBuilder.toString();
        }
        return apps;
    }
}
