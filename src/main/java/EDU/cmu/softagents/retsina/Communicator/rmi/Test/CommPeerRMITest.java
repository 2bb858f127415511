/*
 * Runs one stock lookup from start to finish. It gets a CommPeerRMI from a factory, builds a
 * CommPeerService whose two-part template takes one ticker, queries it, prints three fields from
 * the reply, then closes the peer.
 */
package EDU.cmu.softagents.retsina.Communicator.rmi.Test;

import EDU.cmu.softagents.misc.KQMLParser.InternalKQMLmessage;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerGet;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerRMI;
import EDU.cmu.softagents.retsina.Communicator.rmi.CommPeerService;

public class CommPeerRMITest
{
  private CommPeerRMI cp;

  public CommPeerRMITest()
  {
    String factoryName = "rmi://commpeer-host.example/CommPeerFactory";
    String matchQuery = "(tell :operation getAgent "+
" :advertisement "+
" (advertisement "+
"\t:name \"getInformation\" "+
" :ontology \"stocks\" "+
" :queryLanguage \"gin v0.01\" "+
" :requiredFieldCategories "+
" (listof "+
" (category "+
"  :name \"primary-keys\" "+
" :fields (listof "+
" (cfield \"ticker\" \"string\")) "+
" :attributes (listof \"time-stamp\" \"previous-value\")))"+
" :constraintFieldCategories "+
" (listof\t "+
" (category "+
" :name \"cost\" "+
" :fields (listof "+
"(cfield \"money\" \"consumable-resource\")))) "+
":outputOnlyFieldCategories "+
"(listof\t "+
" (category "+
" :name \"output\" "+
" :fields (listof "+
"(cfield \"price\" \"real\")(cfield \"beta\" \"real\")(cfield \"company-name\" \"string\")) "+
":attributes (listof \"time-stamp\" \"previous-value\"))) "+
":responseIncludesFieldCategories "+
" (listof \"primary-keys\" \"output\") "+
":postConditions (listof 'true 'false)"+
"))";
    // With "IBM" as the single argument, buildQuery produces (objective :name "getInformation"
    // :parameters (listof (pval "primary-keys" "(IBM)"))).
    String [] serviceQuery =
      new String[2];
    serviceQuery[0]=
      "(objective :name \"getInformation\" :parameters (listof (pval \"primary-keys\" "+
      "\"(";
    serviceQuery[1]=")\")))";
    
    String matchmakerName = "AMatchMatchmaker";
    String serviceOntology = "stocks";
    String serviceLanguage = "simple-query";

    cp = CommPeerGet.getCommPeer(factoryName,
						       "commPeerRMITest",
						       "commpeer-host.example", 13000);
    
    // Construction already asks the matchmaker with matchQuery, so a service agent is chosen
    // before the first query.
    CommPeerService commService = new CommPeerService(cp, matchmakerName,
						      matchQuery, serviceOntology,
						      serviceLanguage,
						      serviceQuery, 2);
    // queryService fills this empty message from the reply's content. If the reply is null, the
    // message stays empty and the lookups below read from an empty message.
    InternalKQMLmessage serviceReply = new InternalKQMLmessage();
    String query="IBM";
    String content=null;
    String tempString = null;

    commService.queryService(serviceReply, query);

    String companyName = serviceReply.getValue("company-name");
    String price = serviceReply.getValue("price");
    String beta = serviceReply.getValue("beta");

    System.err.println("DEBUG:companyName="+companyName+"\nprice="+price+"\nbeta="+beta);
    
    // The peer is closed only after the reply fields have been read.
    CommPeerGet.closeCommPeerRMI(cp);
  }
  
  public static void main(String [] args)
  {
      // All the work happens in the constructor.
      CommPeerRMITest crt = new CommPeerRMITest();
  }
}
