# Dynamic RADIUS extension script, imported by the SAE's extension interpreter when the setting
# dynRadius.script names it (dynRadius.script=dynRadius, with lib/ on the script path).
# DynRadiusPlugin builds each Disconnect/CoA request of a script service from lines
# "<event>.<attribute>=<expression>": Ssp.dynRadiusDict gives the names an expression may use,
# Ssp.dynRadiusEval its value.

def dynRadiusDict(event, values):
    """The request's values as the script service gave them, and 'event': the DynRadiusEvent
    (user and service session) the request is about."""
    names = {}
    if values is not None:
        for key in values.keySet():
            names[str(key)] = values.get(key)
    names['event'] = event
    return names

def dynRadiusEval(expression, names):
    return eval(expression, {}, names)

Ssp.dynRadiusDict = dynRadiusDict
Ssp.dynRadiusEval = dynRadiusEval
