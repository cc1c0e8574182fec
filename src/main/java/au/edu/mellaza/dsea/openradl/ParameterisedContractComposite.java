/*
 * Evaluates a composite ken's contract by propagating values through a graph in which gates are
 * nodes and both bindings and sub-kens are edges. The constructor builds that graph, its
 * transpose, a topological order of each, and one fold view per direction. getR_real seeds the
 * composite's super P gate with its value split per sub-gate and walks the graph with weakest
 * preconditions. getP_real seeds the super R gate and walks the transpose with strongest
 * postconditions. On the way, project splits a gate's product value into sub-gate values and
 * product bundles them back, padding missing components with top.
 */
package au.edu.mellaza.dsea.openradl;

import au.edu.mellaza.dsea.openradl.ADNs.Binding;
import au.edu.mellaza.dsea.openradl.ADNs.Gate;
import au.edu.mellaza.dsea.openradl.ADNs.GateP;
import au.edu.mellaza.dsea.openradl.ADNs.GateR;
import au.edu.mellaza.dsea.openradl.ADNs.Ken;
import au.edu.mellaza.dsea.openradl.ADNs.KenComposite;
import au.edu.mellaza.dsea.openradl.graph.AbstractGraphView;
import au.edu.mellaza.dsea.openradl.graph.AnnotatedRichGraph;
import au.edu.mellaza.dsea.openradl.graph.BasicRichGraph;
import au.edu.mellaza.dsea.openradl.graph.ConnectedComponents;
import au.edu.mellaza.dsea.openradl.graph.GraphHelper;
import au.edu.mellaza.dsea.openradl.graph.GraphView;
import au.edu.mellaza.dsea.openradl.graph.GraphViewEnumerated;
import au.edu.mellaza.dsea.openradl.graph.TopologicalOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/** Contract of a composite ken, evaluated by propagating values along the graph of its gates, bindings and sub-kens. */
public class ParameterisedContractComposite extends ParameterisedContractAbstractImpl {

    /**
     * PR walks g from the super P gate using getWPre; RP walks the transposed gr from the super R
     * gate using getSPost.
     */
    public enum Direction {RP, PR};

    private static Logger logger = Logger.getLogger(ParameterisedContractComposite.class);

    Ken ken;
    BasicRichGraph g;
    AnnotatedRichGraph gr;
    /**
     * Nodes and edges of g in topological order, the sequence the PR walk follows.
     */
    Iterable orderedElements;
    /**
     * Nodes and edges of the transposed graph gr in topological order, followed by the RP walk.
     */
    Iterable orderedElementsR;
    CompContractGraphPropertyView foldPR;
    CompContractGraphPropertyView foldRP;

    public ParameterisedContractComposite(KenComposite k) {
        // The composite's own R gate domain becomes the R side (dom) of this contract and its P
        // gate domain the P side (cod).
        super(k.getSuperRGate().getDomain(), k.getSuperPGate().getDomain());
        this.ken = k;
        // Build the data-flow graph of the composite: super gates are nodes,
        // bindings and sub-kens are edges between their gates.
        List elems = new ArrayList();
        elems.add(k.getSuperRGate());
        elems.add(k.getSuperPGate());
        // Each binding is an edge between the super gates of its two endpoints, so both super
        // gates are added as nodes.
        for (Binding c : k.getConnectors()) {
            Binding b = c;
            elems.add(b);
            Gate source = b.getSource();
            Gate target = b.getTarget();
            elems.add(source.getSuperGate());
            elems.add(target.getSuperGate());
        }
        // Each sub-ken is an edge from its super P gate to its super R gate (see isEdge), so both
        // of its super gates are added too.
        for (Ken sk : k.getSubKens()) {
            elems.add(sk);
            elems.add(sk.getSuperRGate());
            elems.add(sk.getSuperPGate());
        }
        g = new BasicRichGraph<>(new CompContractGraphView(elems));

        // order by connected components, to be checked against the topological order below
        ConnectedComponents.AnnotationsLayer al = new ConnectedComponents.BasicAnnotationsLayer();
        ConnectedComponents.CCResult cc = ConnectedComponents.getConnectedComponents(g, CollectionsHelper.list(new GateP[]{k.getSuperPGate()}), null, al);
        System.out.println("CC Order:");
        List ccOrderedElements = new ArrayList();
        // Lists every node followed by its out-edges, giving the same mix of nodes and edges as
        // the topological order so the two can be compared below.
        for (Object n : cc.orderedNodes) {
            System.out.println(n+" "+ASTHelper.hGUID(n));
            ccOrderedElements.add(n);
            for (Object e : g.outEdges(n)) {
                System.out.println(e+" "+ASTHelper.hGUID(e));
                ccOrderedElements.add(e);
            }
        }

        // Every edge reversed, so the RP walk can begin at the composite's super R gate and end at
        // its super P gate.
        gr = g.transpose();

        // NOTE: topological order can only sort acyclic graphs
        orderedElements = TopologicalOrder.getTopologicalOrderNodesEdges(g);
        orderedElementsR = TopologicalOrder.getTopologicalOrderNodesEdges(gr);

        // foldPR is used with g and orderedElements, foldRP with gr and orderedElementsR.
        foldPR = new CompContractGraphPropertyView(Direction.PR);
        foldRP = new CompContractGraphPropertyView(Direction.RP);

        System.out.println("Topological Order:");
        for (Object o : orderedElements) {
            System.out.println(o+" "+ASTHelper.hGUID(o));
        }
        // The two orders are compared for diagnostics only. A composite whose component order
        // differs from its topological order is still built, using the topological order.
        if (!orderedElements.equals(ccOrderedElements)) {
            logger.debug("component order differs from topological order");
        }
        for (Object o : orderedElementsR) {
             System.out.println(o+" "+ASTHelper.hGUID(o));
        }
    }

    @Override
    public Object getP_real(Object rValue) {
        logger.debug("initial value "+rValue);
        Map<Object, Object> valOf = new HashMap<Object, Object>();
        // The R value must be an Object[] with a non-null entry for every R sub-gate, or project
        // throws.
        valOf.put(ken.getSuperRGate(), project(ken.getSuperRGate(), (Object[]) rValue));
        // propagate the values along the transposed graph
        GraphHelper.decorate(gr, foldRP, orderedElementsR, valOf, null);
        // Each gate's entry in valOf is the map built by composeNode, in which the gate's own key
        // holds the whole product, so the second lookup yields the P-side array.
        Map out = (Map) valOf.get(ken.getSuperPGate());
        return out.get(ken.getSuperPGate());
    }

    @Override
    public Object  getR_real(Object pValue) {
        logger.debug("initial value "+pValue);
        Map<Object, Object> valOf = new HashMap<Object, Object>();
        // Mirror of getP_real: seed the super P gate, walk g forward with weakest preconditions
        // and read the product at the super R gate.
        valOf.put(ken.getSuperPGate(), project(ken.getSuperPGate(), (Object[]) pValue));
        GraphHelper.decorate(g, foldPR, orderedElements, valOf, null);
        Map out = (Map) valOf.get(ken.getSuperRGate());
        return out.get(ken.getSuperRGate());
    }

    /** Projects product down to individual gates */
    public static Map<Object,Object> project(Gate g, Object[] inValue) {
        // Accepts only a gate that is the super P or super R gate of its own ken, and reads each
        // sub-gate's value at the index the ken assigns it. For example, indices a→0 and b→1 with
        // inValue [x, y] give {a=x, b=y}. A null component raises IllegalStateException, so the
        // product must be complete.
        logger.debug(inValue);
        Ken k = g.getKen();
        Map<Object,Object> result = new HashMap<Object,Object>();

        Set gates = null;
        RelationInjective<Gate,Integer> gateIndex = null;
        if (g instanceof GateP && k.getSuperPGate() == g) {
            gateIndex = k.getPGateIndices();
            gates = k.getPGates();
        } else if (g instanceof GateR && k.getSuperRGate() == g) {
            gateIndex = k.getRGateIndices();
            gates = k.getRGates();
        } else  {
            throw new IllegalStateException("Illegal super gate "+k+" "+g);
        }

        // every sub-gate must have a value in the product
        for (Object sg : gates) {
            Object sgResult = inValue[gateIndex.singleRelated((Gate) sg)];
            logger.debug(sg+" "+sgResult);
            if (sgResult == null) {
                throw new IllegalStateException();
            }
            result.put((Gate) sg, sgResult);
        }

        logger.debug(result);
        return result;
    }

    /** Takes individual gate mapping and bundles them up as a coherent product/set of pairs
     */
    public static Object[] product(Gate g, Map<Object,Object> pres, Direction d) {
        Ken k = g.getKen();
        Map<Object,Object> result = new HashMap<Object,Object>();

        Set gates = null;
        RelationInjective<Gate,Integer> gateIndex = null;
        // The gate's domain must be a LatticeProduct, and its top supplies every component for
        // which pres has no value.
        LatticeProduct lp = (LatticeProduct) g.getDomain();
        if (g instanceof GateP && k.getSuperPGate() == g) {
            gateIndex = k.getPGateIndices();
            gates = k.getPGates();
        } else if (g instanceof GateR && k.getSuperRGate() == g) {
            gateIndex = k.getRGateIndices();
            gates = k.getRGates();
        } else  {
            throw new IllegalArgumentException("Illegal arg: should be proper super-gate "+k+" "+g);
        }

        // start from top and overwrite the components for which a value is present
        Object[] top = (Object[]) lp.getTop();
        Object[] vals = new Object[lp.getDegree()];
        for (int i=0; i<lp.getDegree(); i++) {
            vals[i] = top[i];
        }
        // Overwrites one slot per key, e.g. degree 3, top [T0, T1, T2] and pres {b=v} with b at
        // index 1 give [T0, v, T2].
        for (Object sgo : pres.keySet()) {
            Gate sg = null;
            if (sgo instanceof Gate) {
                sg = (Gate) sgo;
            } else if (sgo instanceof Binding) {
                Binding sgb = (Binding) sgo;
                // In PR the walk follows g, where a binding ends at its target's super gate, so
                // the target names the slot; on the transposed graph the binding arrives at its
                // source side instead.
                if (d == Direction.PR) {
                    sg = sgb.getTarget();
                } else {
                    sg = sgb.getSource();
                }
            } else {
                throw new IllegalStateException();
            }
            vals[gateIndex.singleRelated((Gate) sg)] = pres.get(sgo);
        }

        for (int i=0; i<lp.getDegree(); i++) {
            logger.debug(i+" "+vals[i]);
        }

        if (vals == null) {
            throw new IllegalStateException();
        }

        logger.debug(vals);
        return vals;
    }

    /** Computes the values on the graph's edges (bindings and sub-kens) and nodes (gates)
     * for one propagation direction.
     */
    private class CompContractGraphPropertyView implements GraphHelper.GraphPropertyView<Object> {

        /** PR: weakest preconditions from P to R; RP: strongest postconditions from R to P */
        Direction direction;

        public CompContractGraphPropertyView(Direction d) {
            this.direction = d;
        }

        @Override
        public Object composeEdge(Object o, Object pre) {
            if (!(o instanceof Binding) && !(o instanceof Ken)) {
                throw new IllegalStateException();
            }
            logger.debug(o+" "+ASTHelper.abbr(o));
            GaloisContract pc = null;
            Gate inGate = null;
            if (o instanceof Binding) {
                Binding b = (Binding) o;
                pc = b.getTranslation();
                // The input is the endpoint the walk arrives from: the source in PR on g, and the
                // target in RP on the transposed graph.
                inGate = direction == Direction.PR ? b.getSource() : b.getTarget();
            }
            if (o instanceof Ken) {
                Ken k = (Ken) o;
                pc = k.getContract();
                inGate = direction == Direction.PR ? k.getSuperPGate() : k.getSuperRGate();
            }
            if (pc == null) {
               throw new IllegalStateException();
            }
            if (inGate == null) {
               throw new IllegalStateException();
            }
            logger.debug("inGate "+inGate);
            // pre is the map composeNode built for the edge's start node, holding sub-gate values
            // and the gate's own product under the gate.
            Map<Gate, Object> p = (Map) pre;
            Object in = p.get(inGate);
            if (in == null) {
                // no value at the input gate: start from top
                in = inGate.getDomain().getTop();
                logger.debug("Binding|Ken "+o+ " PCon "+pc+" found no contract at "+inGate+" substituting top "+in+" from "+inGate.getDomain());
            }
            logger.debug("inValue "+ASTHelper.hGUID(in));
            Object result;
            if (direction == Direction.PR) {
                result = pc.getWPre(in);
            } else {
                result = pc.getSPost(in);
            }
            logger.debug(ASTHelper.hGUID(in)+" -> "+ASTHelper.hGUID(result));

            if (result == null) {
               throw new IllegalStateException();
            }

            return result;
        }

        @Override
        public Object composeNode(Object o, Map<Object, Object> pres) {
            if (o == null) {
                return null;
            }
            Gate g = (Gate) o;
            Ken k = g.getKen();
            Lattice l = g.getDomain();
            Map<Object,Object> result = new HashMap<Object,Object>();
            if (l instanceof LatticeProduct) {
                LatticeProduct lp = (LatticeProduct) l;
                Set gates = null;
                RelationInjective<Gate,Integer> gateIndex = null;
                if (g instanceof GateP) {
                        gateIndex = k.getPGateIndices();
                        gates = k.getPGates();
                } else {
                        gateIndex = k.getRGateIndices();
                        gates = k.getRGates();
                }
                // Under PR, a sub-ken edge ends at the sub-ken's super R gate, and the walk starts
                // at the composite's super P gate, so these gates carry a whole product and are
                // split. RP is the same with P and R swapped. Every other product gate collects
                // per-binding values and is bundled by product.
                if (
                   (direction == Direction.PR && g instanceof GateR && g != ken.getSuperRGate()) ||
                   (direction == Direction.PR && g instanceof GateP && g == ken.getSuperPGate()) ||
                   (direction == Direction.RP && g instanceof GateR && g == ken.getSuperRGate()) ||
                   (direction == Direction.RP && g instanceof GateP && g != ken.getSuperPGate())
                ) {
                    logger.debug(g+": project");
                    Object[] inValue;
                    if (!pres.isEmpty()) {
                        // The incoming value is taken to be an Object[] product, and with no
                        // inputs the whole top of the product lattice stands in.
                        Object ar = CollectionsHelper.getArbitraryElement(pres.values());
                        logger.debug(pres.values());
                        logger.debug("array? "+ar);
                        inValue = (Object[]) ar;
                    } else {
                        logger.debug("no value available---using top");
                        inValue = (Object[]) lp.getTop();
                    }
                    // Projects product down to individual gates
                    result = project(g, inValue);
                    // also record the whole product for the gate itself
                    result.put(g, inValue);
                } else {
                    logger.debug(g+": product");
                    // Reconstruct product, missing sub-values are top
                    result = pres;
                    result.put(g, product(g, pres, direction));
                }
            } else {
                // A gate with a plain lattice passes on one incoming value, picked by
                // CollectionsHelper.getArbitraryElement, and a null one raises
                // IllegalStateException.
                Object outVal = CollectionsHelper.getArbitraryElement(pres.values());
                if (outVal == null) {
                   throw new IllegalStateException();
                }
                result.put(g, outVal);
            }
            return result;
        }
    }

    /** Graph view of the data flow of the composite */
    private static class CompContractGraphView extends AbstractGraphView implements GraphViewEnumerated {

        Iterable elems;
        public CompContractGraphView(Iterable elems) {
            this.elems = elems;
        }

        @Override
        public Iterable<Object> elements() {
            return elems;
        }

        @Override
        public String getName() {
            return "Composite ParameterisedContract graph";
        }

        @Override
        public boolean isEdge(Object o, GraphView.EdgeDef e) {
            if (o instanceof Binding) {
                Binding b = (Binding) o;
                if (e != null) {
                    e.source = b.getSource().getSuperGate();
                    e.target = b.getTarget().getSuperGate();
                }
                return true;
            }
            if (o instanceof Ken) {
                Ken sk = (Ken) o;
                if (e != null) {
                    e.source = sk.getSuperPGate();
                    e.target = sk.getSuperRGate();
                }
                return true;
            }
            return false;
        }

    }

}
