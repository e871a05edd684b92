/*
 * Wraps the list of ServiceVisit objects and derives filtered, sorted views from it.
 * getServicevisit is the base: it drops visits with an empty VIN and returns a new list. The other
 * selectors build on it to pick today's visits, search by VIN, repair order or last name, or pick
 * a user's own visits by role. getCurrentSortServicevisit instead sorts a list the caller
 * supplies.
 */
package com.gm.mpvi.services.jsonobjects;

import com.gm.mpvi.utils.ConsLastNameComparator;
import com.gm.mpvi.utils.LastNameComparator;
import com.gm.mpvi.utils.LastNameComparatorDesc;
import com.gm.mpvi.utils.RepOrderComparator;
import com.gm.mpvi.utils.RepOrderComparatorDesc;
import com.gm.mpvi.utils.TechLastNameComparator;
import com.gm.mpvi.utils.VINComparator;
import com.gm.mpvi.views.ServiceVisitsAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * ServiceVisits is a wrapper class containing an Arraylist of ServiceVisit objects
 */
public class ServiceVisits {
    protected ArrayList<ServiceVisit> servicevisit;

    public ArrayList<ServiceVisit> getServicevisit(){
        ArrayList<ServiceVisit> serviceVisit = new ArrayList<>();
        if (servicevisit!= null) {
            for (ServiceVisit sv : servicevisit) {
                // Visits with an empty VIN are left out. A new list is built on each call, so
                // callers may sort or trim it without changing servicevisit.
                if (sv.getVin().length() != 0)
                    serviceVisit.add(sv);

            }
        }
        return serviceVisit;
    }

    public ArrayList<ServiceVisit> getCurrentServicevisit(){
        ArrayList<ServiceVisit> currentservicevisit = new ArrayList<>();
        // The match is an exact string comparison against today's date in the device's default
        // time zone, so menuPresentedDate must use the same MM/dd/yyyy pattern, including leading
        // zeros.
        String currDate =  new SimpleDateFormat("MM/dd/yyyy").format(new Date());
        for (ServiceVisit sv: getServicevisit()){
            if (sv.getMenuPresentedDate().equals(currDate)){
                currentservicevisit.add(sv);
            }
        }
        return currentservicevisit;
    }

    public ArrayList<ServiceVisit> getCurrentServicevisit(ServiceVisitsAdapter.SORTTYPES type, String filter){
        ArrayList<ServiceVisit> currentservicevisit = new ArrayList<>();
        for (ServiceVisit sv: getServicevisit()){
            // The VIN match is case-sensitive, while repair order and last name are upper-cased on
            // both sides. An empty filter matches every visit. Any other sort type matches
            // nothing.
            if ((type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEVIN) && sv.getVin().contains(filter))
                    || (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD) && sv.getRoNumber().toUpperCase().contains(filter.toUpperCase()))
                    || (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME) && sv.getCustLName().toUpperCase().contains(filter.toUpperCase())))
                currentservicevisit.add(sv);
        }

        if (currentservicevisit.size() != 0) {
            if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEVIN))
                Collections.sort(currentservicevisit,new VINComparator() );
            else if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME))
                Collections.sort(currentservicevisit, new LastNameComparator());
            else if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD))
                Collections.sort(currentservicevisit, new RepOrderComparator());
        }
        return currentservicevisit;
    }

    public ArrayList<ServiceVisit> getCurrentServicevisitMyItems(String role, String Name){
        ArrayList<ServiceVisit> currentservicevisit = new ArrayList<>();
        for (ServiceVisit sv: getServicevisit()){
            // "T" compares the technician's last name and "SC" the consultant's, both by
            // whole-string equality ignoring case. A role cannot match both, so no visit is added
            // twice; any other role gives an empty list.
            if (role.equalsIgnoreCase("T") && sv.getTechnicianLName().equalsIgnoreCase(Name))
                currentservicevisit.add(sv);
            if (role.equalsIgnoreCase("SC") && sv.getConsultantLName().equalsIgnoreCase(Name))
                currentservicevisit.add(sv);
        }
        return currentservicevisit;
    }

    /**
     * The list passed in is sorted in place and returned as the same object. The sort order is
     * handed to each comparator, and types other than the four shown leave the order unchanged.
     */
    public ArrayList<ServiceVisit> getCurrentSortServicevisit(ArrayList<ServiceVisit> currentsortedservicevisit, ServiceVisitsAdapter.SORTTYPES type, RepOrderComparatorDesc.SORTORDER sord){
        if (currentsortedservicevisit.size() != 0) {
            if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPECONSLNAME))
                Collections.sort(currentsortedservicevisit, new ConsLastNameComparator(sord));
            else if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPETECHLNAME))
                Collections.sort(currentsortedservicevisit,new TechLastNameComparator(sord));
            else if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPELASTNAME))
                Collections.sort(currentsortedservicevisit, new LastNameComparatorDesc(sord));
            else if (type.equals(ServiceVisitsAdapter.SORTTYPES.TYPEREPORD))
                Collections.sort(currentsortedservicevisit, new RepOrderComparatorDesc(sord));
        }
        return currentsortedservicevisit;
    }
}
