/*
 * Builds a parameterised contract between a providing gate and a requiring gate whose DFA models
 * are related by a symbol renaming. The constructor stores the provided-to-required map, checks
 * that no two of its keys share a value, and builds the inverse map. getP_real renames a model
 * with the inverse map and traces it on the requiring gate. getR_real renames a model with the
 * forward map and traces it on the providing gate.
 */
package au.edu.mellaza.dsea.openradl.test;

import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ParameterisedContractAbstractImpl;
import au.edu.mellaza.dsea.openradl.automata.DFAModel;
import au.edu.mellaza.dsea.openradl.automata.NFAHelper;
import au.edu.mellaza.dsea.openradl.automata.Sym;
import au.edu.mellaza.dsea.openradl.sandbox.DFALatticeImpl;
import au.edu.mellaza.dsea.openradl.sandbox.ParameterisedContractTest;

import java.util.HashMap;
import java.util.Map;

public class PC_DFA_Renaming extends ParameterisedContractAbstractImpl {
	
	/**
	 * Provided-to-required symbol map, held by reference as passed in.
	 */
	Map<Sym, Sym> renamingsPR;
	/**
	 * Inverse of renamingsPR, built in the constructor; the one-to-one check keeps each entry
	 * unambiguous.
	 */
	Map<Sym, Sym> renamingsRP;
	Gate provD;
	Gate reqD;
	DFALatticeImpl provL;
	DFALatticeImpl reqL;
	
	
	/**
	 * Both gate domains must be DFALatticeImpl, or the casts throw ClassCastException. The super
	 * call passes the required domain first. If a->x is stored and b->x comes next, x is already a
	 * key of renamingsRP, so the exception names both sources and x.
	 */
	public PC_DFA_Renaming(Gate prov, Gate req, Map<Sym, Sym> renamings) {
		super(req.getDomain(), prov.getDomain());
		provD = prov;
		reqD = req;
		provL = (DFALatticeImpl)prov.getDomain();
		reqL = (DFALatticeImpl)req.getDomain();
		renamingsPR = renamings;
		renamingsRP = new HashMap<Sym, Sym>();
		for (Sym psy: renamings.keySet()) {
			Sym rsy = renamings.get(psy);
			if (renamingsRP.containsKey(rsy)) {
				Sym dpsy = renamingsRP.get(rsy);
				throw new IllegalArgumentException("renamings is not bijective e.g. "+psy+","+dpsy+"->"+rsy);
			} else {
				renamingsRP.put(rsy, psy);
			}
		}
	}

	@Override
	public Object getP_real(Object pre) {
		// Uses the required-to-provided map, then traces the result on the requiring gate.
		DFAModel m = NFAHelper.rename((DFAModel)pre, renamingsRP);
		ParameterisedContractTest.ParameterisedContractDFAImpl.traceGate(reqD, m);
		return m;
	}

	@Override
	public Object getR_real(Object post) {
		// Uses the provided-to-required map, then traces the result on the providing gate.
		DFAModel m = NFAHelper.rename((DFAModel)post, renamingsPR);
		ParameterisedContractTest.ParameterisedContractDFAImpl.traceGate(provD, m);
		return m;
	}

}
