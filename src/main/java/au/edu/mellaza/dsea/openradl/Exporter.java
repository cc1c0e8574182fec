package au.edu.mellaza.dsea.openradl;

/**
 * Writes a model out to the named repository.
 */
public interface Exporter {

    /**
     * @param model The model to be exported
     */
    void export(Model model, String repository);

}
