# Flexible RADIUS extension script, imported by the SAE's extension interpreter when the setting
# flexRadius.script names it (flexRadius.script=flexRadius, with lib/ on the script path).
# The flexible RADIUS plug-ins build their packets from lines "<action>.<attribute>=<expression>":
# Ssp.flexRadiusDict gives the names an expression may use, Ssp.flexRadiusEval its value;
# the plug-ins put localNasId and localNasIp into Ssp.flexRadiusLocalDict.

flexRadiusLocalDict = {}

def flexRadiusDict(event):
    """The plug-in's local names and 'event': the plug-in event the packet is built for."""
    names = dict(flexRadiusLocalDict)
    names['event'] = event
    return names

def flexRadiusEval(expression, names, value):
    """'value' is the attribute's value when a reply is handled, None when a request is built."""
    scope = dict(names)
    scope['value'] = value
    return eval(expression, {}, scope)

Ssp.flexRadiusLocalDict = flexRadiusLocalDict
Ssp.flexRadiusDict = flexRadiusDict
Ssp.flexRadiusEval = flexRadiusEval
