package EDU.cmu.softagents.retsina.Communicator.profile;

import EDU.cmu.softagents.retsina.Communicator.Communicator;

public class testEndsInEot {

				static final int	TOTAL_ITERATIONS	= 1000;
				static boolean DEBUG = false;
				
				testEndsInEot() {
								long start = 0;
								long end = 0;
								long elapsed_time = 0;
								String [] token = new String[5];


								token[0] = "(ask-one :sender WarrenApplet-961622089281 :content (objective :name \"getInformation\" :parameters (listof (pval \"primary-keys\" \"(jdoe|jdoe)\"))) :ontology stocks :receiver ComptrollerAgent :reply-with ComptrollerAgent961622099731 :language simple-query :in-reply-to  )\u0004";
								token[1] = "(MONITOR :sender RiskCriticAgent :reply-with-special 961622112857--409014051 :content (objective :name \"getInformation\" :parameters (listof (pval \"primary-keys\" \"(jdoe|jdoe)\") (pval \"trigger\" \"any-change\") (pval \"sources\" \"none\") (pval \"source-triggers\" \"none\"))) :info (objective :name \"getInformation\" :parameters (listof (pval \"primary-keys\" \"(jdoe|jdoe)\")(pval \"trigger\"  \"any-change\")(pval \"period\" 20000) (pval \"sources\" \"ComptrollerAgent\") (pval \"source-triggers\" \"any-change\"))) :ontology stocks :debug-critic ID.1-RiskCriticAgent-WarrenApplet-961622089281-jdoe|jdoe :receiver ComptrollerAgent :reply-with 961622113353--1888303000 :language simple-query :in-reply-to nothing)\u0004";
								token[2] = "(tell :sender WarrenApplet-961622089281 :content (objective  :name \"tellInformation\"  :parameters (listof (pval \"primary-keys\" \"(jdoe|jdoe)\") (pval \"new-record\"  \"(PORTFOLIO  :name jdoe|jdoe :cash 18913.305 :bonds 29874.0 :stocks ((STOCK :symbol msft :name msft :shares 100 :basis 626.0 :price 74.938 :beta 1.66 ) (STOCK :symbol DELL :name dell :shares 100 :basis 1022.5 :price 48.563 :beta 1.96 ) (STOCK :symbol aapl :name null :shares 200 :basis 24450.0 :price 101.25 :beta 0.72 ) (STOCK :symbol ibm :name null :shares 400 :basis 46625.203 :price 116.563 :beta 1.11 ) ) :prospectives ( (STOCK :symbol aapl :name aapl :shares 100 :basis 6100.0 :price 101.25 :beta 0.47 ) (STOCK :symbol DELL :name null :shares 100 :basis 4693.8 :price 48.563 :beta 1.79 ) ) :profile (PROFILE  :term 20.0 :risk 'high' :target-allocation (ALLOCATION  :cash 0.0 :bonds 0.0 :stocks 0.0 ) :target-beta 1.2) )\" ))) :ontology stocks :receiver ComptrollerAgent :reply-with   :language simple-query :in-reply-to  )\u0004";
								for(int i=0; i<3; i++){
												start = System.currentTimeMillis(); 
												for(int x=1;x<=TOTAL_ITERATIONS;x++){
																endsInEOT(token[i]);
												} 
												end = System.currentTimeMillis(); 
												elapsed_time = end - start;
												System.err.println("DEBUG:For "+TOTAL_ITERATIONS+" of checking for endsInEOT of string token["+i+"]=\n"+token[i]);
												System.err.println("DEBUG:testEndsInEot start time="+start+" milliseconds.");
												System.err.println("DEBUG:testEndsInEot end time="+end+" milliseconds.");
												System.err.println("DEBUG:testEndsInEot elapsed time to send message ="+elapsed_time+" milliseconds.");
												System.err.println("DEBUG:testEndsInEot average time per message="+((double)elapsed_time/TOTAL_ITERATIONS)+" milliseconds");
								}
				}

				private boolean endsInEOT(String msg) {
								for(int i=0; i<Communicator.endOfTransmissionChars.length;i++){
												if(msg.endsWith(String.valueOf(Communicator.endOfTransmissionChars[i]))){
																if(DEBUG) System.out.println("Connection.endsInEOT: TRUE");
																return true;
												}
								}
								if(DEBUG) System.out.println("Connection.endsInEOT: FALSE");
								return false;
				}

				public static void main(String[] args) {
								new testEndsInEot();
				}

}
