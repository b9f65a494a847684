count = 0

def doRepeat():
    count = count + 1
