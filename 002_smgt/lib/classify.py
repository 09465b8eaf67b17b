# The SAE's classifier engine, run by the classifiers (sae.classify, Admin's classify commands)
# from the SAE's working directory as lib/classify.py.
#
# read_classifier(data, name, reporter) reads a classifier script: each rule is a target on a
# line of its own, followed by its conditions, one indented Python expression per line, over the
# object being classified, which the expressions call <name> (ucc, dcc, iobj ...); "#" starts a
# comment line.
# classify_obj(obj, reporter) returns the target of the first rule that has no condition or a
# true one, else "-". A condition that fails to evaluate counts as false; its error goes to the
# reporter when it takes one (setErrorMessage).

_rules = []
_name = "obj"

def read_classifier(data, name, reporter):
    global _rules, _name
    rules = []
    for line in str(data or "").splitlines():
        text = line.strip()
        if not text or text.startswith("#"):
            continue
        if line[0] in " \t":
            if not rules:
                raise SyntaxError("condition without a target: " + text)
            rules[-1][1].append(compile(text, "<classifier>", "eval"))
        else:
            rules.append((text, []))
    _rules, _name = rules, str(name)

def classify_obj(obj, reporter):
    env = {_name: obj}
    for target, conditions in _rules:
        if not conditions:
            return target
        for condition in conditions:
            try:
                if eval(condition, {}, env):
                    return target
            except Exception as e:
                if hasattr(reporter, "setErrorMessage"):
                    reporter.setErrorMessage(str(e))
    return "-"
